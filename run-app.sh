#!/usr/bin/env bash
# Runs the app: starts the replacement server from stubs/, then the app under Robolectric from the
# manifest's launcher activity, pointed at the server. Each argument is a visible text to tap, in
# order. PORT sets the server's port (8089), SECONDS_TO_RUN how long the app may run (60) and
# SERVER_ARGS more arguments for the server, such as --skew jd=4000.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8089}
mkdir -p target/app-run
python3 stubs/server/server.py "$port" ${SERVER_ARGS:-} > target/app-run/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 100); do grep -q listening target/app-run/server.log 2>/dev/null && break; sleep 0.1; done
taps=$(IFS='|'; echo "$*")
graphics=()
[ "$(uname -m)" = x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
mvn -B -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false "${graphics[@]}" \
    -Dapp.taps="$taps" -Dapp.seconds="${SECONDS_TO_RUN:-60}" -Dapp.runDir="$PWD/target/app-run" \
    -Dapp.apiHost="http://127.0.0.1:$port/" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
    -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort="$port" \
    -Djavax.net.ssl.trustStore="$PWD/stubs/server/run/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit
