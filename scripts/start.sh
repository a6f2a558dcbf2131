#!/usr/bin/env bash
# Starts the app under Robolectric: the manifest's launcher and each screen it hands on to; prints
# the texts shown and writes target/screenshots/launch-<Activity>.png
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -q -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
