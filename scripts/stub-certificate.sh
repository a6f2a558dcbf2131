#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate (once), for every name in stubs/server/hosts.
# The same PKCS12 file is the server's key store and the tests' trust store.
set -euo pipefail
BASEDIR=$(cd "${1:?basedir}" && pwd)
STORE=$BASEDIR/target/stub/keystore.p12
[ -f "$STORE" ] && exit 0
mkdir -p "$(dirname "$STORE")"
SAN=$(grep -v '^#' "$BASEDIR/stubs/server/hosts" | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=melnerio-stub \
  -ext "SAN=${SAN}ip:127.0.0.1" -keystore "$STORE" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
