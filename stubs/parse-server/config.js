// Stand-in for the app's hosted Parse backend: parse-server on PostgreSQL, on loopback only.
// The app id and client key are the ones BelmeVik passes to Parse.
const path = require('path');
module.exports = {
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  masterKey: process.env.PARSE_MASTER_KEY || 'localMasterKey',
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://postgres@127.0.0.1:5433/parse',
  cloud: path.join(__dirname, 'cloud/main.js'),
  mountPath: '/parse',
  host: '127.0.0.1',
  port: 1337,
  serverURL: 'http://127.0.0.1:1337/parse',
  // Parse.com let clients query (and create) classes that have no rows yet.
  allowClientClassCreation: true,
  auth: { facebook: { module: path.join(__dirname, 'fake-facebook-auth.js') } },
};
