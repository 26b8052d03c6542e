#!/bin/bash
# Starts the stand-in server (stubs/), then the app under Robolectric with the remote keys given,
# printing the screen after each step and writing its PNG to app/target/screens/.
#   ./start.sh DOWN DOWN OK BACK         key names: UP DOWN LEFT RIGHT OK BACK MENU ENTER DEL ...
#   ./start.sh RIGHT OK DOWN TEXT:重生 ENTER WAIT:3000
# MVN_FLAGS adds Maven options (e.g. MVN_FLAGS=-o to build offline).
set -euo pipefail
cd "$(dirname "$0")"
keys=$(IFS=,; echo "$*")
log=$(mktemp)
java stubs/ContentServer.java 0 stubs/catalog.json >"$log" 2>&1 &
server=$!
trap 'kill "$server" 2>/dev/null || true; rm -f "$log"' EXIT
url=""
for _ in $(seq 1 150); do
  url=$(grep -o 'http://[^ ]*' "$log" | head -n 1 || true)
  [ -n "$url" ] && break
  kill -0 "$server" 2>/dev/null || break
  sleep 0.2
done
if [ -z "$url" ]; then
  echo "the stand-in server did not start:" >&2
  cat "$log" >&2
  exit 1
fi
mvn -q -B ${MVN_FLAGS:-} test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false \
  "-Dkeys=$keys" "-Dstub.url=$url" 2>&1 | sed -e 's/\x1b\[0m//g' -e '/\[Robolectric\] WARN: Android SDK 3[0-9] requires Java/d'
