#!/usr/bin/env bash
# Stand-in for the app's hosted Parse backend: starts PostgreSQL 15 and parse-server 9.10.0 on
# loopback (127.0.0.1:5433 and http://127.0.0.1:1337/parse/), waits until /parse/health answers.
# Start: bash stubs/parse-server/start-backend.sh        Stop: bash stubs/parse-server/start-backend.sh stop
# Each start begins with an empty database. Data, sockets and logs go to $RUN_DIR, outside the repo.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
RUN=${RUN_DIR:-/tmp/belmevik-backend}
PGBIN=/usr/lib/postgresql/15/bin
PGPORT=5433

stop() {
  if [ -f "$RUN/parse.pid" ]; then
    P=$(cat "$RUN/parse.pid"); kill "$P" 2>/dev/null || true
    for i in $(seq 1 50); do kill -0 "$P" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$P" 2>/dev/null || true
    rm -f "$RUN/parse.pid"
  fi
  if [ -f "$RUN/pgdata/postmaster.pid" ]; then
    su postgres -c "$PGBIN/pg_ctl -D $RUN/pgdata -m fast -w stop" || true
  fi
}

if [ "${1:-}" = stop ]; then stop; exit 0; fi
stop

if [ ! -x "$PGBIN/initdb" ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends postgresql-15
fi
[ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --no-audit --no-fund)

# initdb refuses root: the cluster belongs to user postgres.
rm -rf "$RUN"; mkdir -p "$RUN"; chown postgres:postgres "$RUN"
su postgres -c "$PGBIN/initdb -D $RUN/pgdata -U postgres --auth=trust -E UTF8 --locale=C.UTF-8" >"$RUN/initdb.log"
su postgres -c "$PGBIN/pg_ctl -D $RUN/pgdata -l $RUN/pg.log -w -t 60 \
   -o '-p $PGPORT -k $RUN -c listen_addresses=127.0.0.1' start" >/dev/null
su postgres -c "$PGBIN/createdb -h 127.0.0.1 -p $PGPORT -U postgres parse"

cd "$HERE"
PARSE_SERVER_LOGS_FOLDER="$RUN/logs" PARSE_DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/parse" \
  nohup node node_modules/.bin/parse-server ./config.js >"$RUN/parse.log" 2>&1 &
echo $! >"$RUN/parse.pid"

for i in $(seq 1 300); do
  if curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then echo "parse-server ready on http://127.0.0.1:1337/parse/"; exit 0; fi
  kill -0 "$(cat "$RUN/parse.pid")" 2>/dev/null || { echo "parse-server died:"; grep -v DeprecationWarning "$RUN/parse.log"; exit 1; }
  sleep 0.1
done
echo "parse-server not ready after 30 s"; grep -v DeprecationWarning "$RUN/parse.log"; exit 1
