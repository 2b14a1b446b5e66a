#!/usr/bin/env bash
# The start: builds the app, starts the stand-in server (server.py) on a free loopback port, and
# launches the app under Robolectric (host/.../Launch.java), printing each screen; then stops the server.
set -euo pipefail
cd "$(dirname "$0")/.."
port_file=$(mktemp)
python3 stubs/server.py "$port_file" &
server=$!
trap 'kill $server; rm -f "$port_file"' EXIT
for _ in $(seq 50); do [ -s "$port_file" ] && break; sleep 0.1; done
mvn -B -q -Dstyle.color=never test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false \
    -Dvideostatus.server="http://127.0.0.1:$(cat "$port_file")" | sed 's/\x1b\[[0-9;]*m//g' | grep -v '^\['
