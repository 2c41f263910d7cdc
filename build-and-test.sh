#!/bin/sh
# Prepares the target platform folder, then builds the bundles and runs their plug-in tests in an
# Eclipse workbench (mvn -B clean verify). Without a display it runs under its own Xvfb, stopped
# afterwards. Extra arguments go to Maven.
set -e
here=$(cd "$(dirname "$0")" && pwd)
"$here/tp/prepare-debian-tp.sh"
if [ -z "$DISPLAY" ]; then
  n=99
  while [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
  Xvfb :$n -screen 0 1280x1024x24 -nolisten tcp &
  xvfb=$!
  trap 'kill $xvfb' EXIT
  export DISPLAY=:$n
  sleep 1
fi
cd "$here"
mvn -B clean verify "$@"
