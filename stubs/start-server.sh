#!/usr/bin/env bash
# Starts the stand-in back end (stubs/server/StandInServer.java) in the background on ports 80 and
# 443, unless it already answers. First makes, when missing, its self-signed certificate for every
# host in stubs/hosts (stubs/server/build/keystore.p12) and the trust store the app's JVM reads
# (stubs/server/build/truststore.p12, password changeit); the server makes its packs itself.
# Writes the pid to stubs/server/build/server.pid and the log to server.log.
# "stubs/start-server.sh stop" stops the server that it started.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
build=$here/server/build
pidfile=$build/server.pid
mkdir -p "$build"

answers() { (exec 3<>/dev/tcp/127.0.0.1/80 && exec 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }
quiet() { local out; out=$("$@" 2>&1) || { echo "$out" >&2; return 1; }; }

if [ "${1:-}" = stop ]; then
  if [ -f "$pidfile" ]; then
    pid=$(cat "$pidfile")
    kill "$pid" 2>/dev/null || true
    while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
  fi
  rm -f "$pidfile"
  exit 0
fi
if [ -f "$pidfile" ] && kill -0 "$(cat "$pidfile")" 2>/dev/null && answers; then
  exit 0
fi

if [ ! -f "$build/truststore.p12" ]; then
  rm -f "$build/keystore.p12"
  san=$(grep -v '^#' "$here/hosts" | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
  quiet keytool -genkeypair -keystore "$build/keystore.p12" -storetype PKCS12 -storepass changeit -alias stand-in \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Stand-in server" -ext "SAN=$san,ip:127.0.0.1"
  quiet keytool -exportcert -rfc -keystore "$build/keystore.p12" -storepass changeit -alias stand-in -file "$build/stand-in.pem"
  quiet keytool -importcert -noprompt -keystore "$build/truststore.p12" -storetype PKCS12 -storepass changeit \
    -alias stand-in -file "$build/stand-in.pem"
fi

nohup java -Xmx256m "$here/server/StandInServer.java" "$here/server/data" "$build" >"$build/server.log" 2>&1 &
echo $! >"$pidfile"
for _ in $(seq 1 120); do
  if answers; then exit 0; fi
  kill -0 "$(cat "$pidfile")" 2>/dev/null || { cat "$build/server.log" >&2; exit 1; }
  sleep 0.5
done
echo "stand-in server did not answer on ports 80 and 443; see $build/server.log" >&2
exit 1
