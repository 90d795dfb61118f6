// Cloud code of the stand-in for the app's hosted Parse backend.
//
// saveRanking(userId, state): gives the user one Rank row for each candidate (class Politicos)
// of "Brasil", the presidential race, and of the chosen state, the governor's race. A row copies
// the candidate's name, party, number, image and state; politicianId is the candidate's objectId;
// points, euVoto and euVeto start at 0. Candidates the user already has a row for are skipped.
Parse.Cloud.define('saveRanking', async (request) => {
  const { userId, state } = request.params;
  if (!userId || !state) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'saveRanking needs userId and state');
  }
  const candidates = await new Parse.Query('Politicos')
    .containedIn('state', ['Brasil', state])
    .limit(1000)
    .find({ useMasterKey: true });
  const existing = await new Parse.Query('Rank')
    .equalTo('userId', userId)
    .containedIn('politicianId', candidates.map((candidate) => candidate.id))
    .limit(1000)
    .find({ useMasterKey: true });
  const ranked = new Set(existing.map((rank) => rank.get('politicianId')));
  const rows = candidates
    .filter((candidate) => !ranked.has(candidate.id))
    .map((candidate) => {
      const rank = new Parse.Object('Rank');
      for (const field of ['politicianName', 'politicianParty', 'politicianNumber', 'politicianImage', 'state']) {
        if (candidate.has(field)) rank.set(field, candidate.get(field));
      }
      rank.set('politicianId', candidate.id);
      rank.set('userId', userId);
      rank.set('points', 0);
      rank.set('euVoto', 0);
      rank.set('euVeto', 0);
      return rank;
    });
  await Parse.Object.saveAll(rows, { useMasterKey: true });
  return rows.length;
});
