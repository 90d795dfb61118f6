// Stand-in for Facebook's sign-in check, which is not here: parse-server's "facebook" auth
// provider accepts any authData that has an id and an access_token, and calls nobody.
module.exports = {
  validateAuthData(authData) {
    if (authData && authData.id && authData.access_token) return Promise.resolve();
    const Parse = require('parse/node').Parse;
    return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'facebook stand-in: id and access_token required'));
  },
  validateAppId() {
    return Promise.resolve();
  },
};
