#!/usr/bin/env bash
# Starts the stand-in server (stubs/server) on 127.0.0.1 and the app in its host, Robolectric:
# the splash, then the main screen with the server's feed. Texts are printed, PNGs written to
# target/screens/. PORT chooses the server's port (default 8765).
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8765}
mvn -q test-compile
mvn -q exec:java -Dexec.mainClass=com.elvevik.standin.StandInServer -Dexec.classpathScope=test -Dexec.args="$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 1; done
mvn -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dfriends.api="http://127.0.0.1:$port/proxy/router.do?rmethod=" -Dstandin.server="http://127.0.0.1:$port"
