#!/usr/bin/env bash
# Starts the app in Robolectric, the Android host (src/start/java/com/brilezo/start/AppStart.java):
#   bash build/start.sh [--ms N] [--deny PERMISSION] [--png FILE] METHOD [ARG...]
cd "$(dirname "$0")/.." || exit 2
# Each argument is written to a file ended by NUL, so that spaces and empty arguments stay as given.
args=$(mktemp)
for arg in "$@"; do printf '%s\0' "$arg"; done > "$args"
mvn -q -B test-compile exec:exec -Dexec.classpathScope=test -Dexec.executable=java \
  -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -cp %classpath com.brilezo.start.AppStart $args"
status=$?
rm -f "$args"
exit $status
