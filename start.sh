#!/usr/bin/env bash
# The start: builds the app, runs the stub backend (stubs/) on a free loopback port, starts
# MainActivity under Robolectric against it, prints what the first screen shows and exits.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
log=$(mktemp)
mvn -B -q exec:java -Dexec.mainClass=com.welvelin.live.stubs.StubBackendKt -Dexec.classpathScope=test -Dexec.args=0 >"$log" 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null; rm -f "$log"' EXIT
for _ in $(seq 120); do
  url=$(grep -o 'http://127\.0\.0\.1:[0-9]*' "$log" | head -1) && break
  kill -0 $stub 2>/dev/null || { cat "$log"; exit 1; }
  sleep 1
done
echo "stub backend: $url"
mvn -B -q surefire:test -Dtest=AppStart -Dlive.api.baseUrl="$url"
