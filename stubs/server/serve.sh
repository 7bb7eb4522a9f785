#!/usr/bin/env bash
# Runs the stand-in server (server.py) over HTTPS: `bash stubs/server/serve.sh CMD ARGS...` starts it in the
# background, waits until it accepts connections, runs the command, stops the server and exits with the
# command's status; with no arguments it runs the server in the foreground. On first use it makes tls/
# (a self-signed certificate for all the app's hosts and a PKCS12 trust store, password changeit).
set -u
dir="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
tls="${STUB_TLS_DIR:-$dir/tls}"
port="${STUB_PORT:-443}"
if [ ! -f "$tls/cert.pem" ] || [ ! -f "$tls/key.pem" ] || [ ! -f "$tls/truststore.p12" ]; then
  mkdir -p "$tls" && rm -f "$tls/truststore.p12"
  sans="DNS:www.parish.example,DNS:www.googleapis.com,DNS:maps.googleapis.com,DNS:radio.example,DNS:feeds.example,DNS:live.example,DNS:img.example"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=www.parish.example -addext "subjectAltName=$sans" \
    -keyout "$tls/key.pem" -out "$tls/cert.pem" 2>/dev/null || { echo "serve.sh: openssl failed" >&2; exit 1; }
  keytool -importcert -noprompt -storetype PKCS12 -keystore "$tls/truststore.p12" -storepass changeit \
    -alias stand-in -file "$tls/cert.pem" >/dev/null 2>&1 || { echo "serve.sh: keytool failed" >&2; exit 1; }
fi
export STUB_TLS_DIR="$tls"
[ $# -eq 0 ] && exec python3 "$dir/server.py"
python3 "$dir/server.py" >"$tls/server.log" 2>&1 &
pid=$!
for _ in $(seq 200); do
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
  kill -0 "$pid" 2>/dev/null || { cat "$tls/server.log" >&2; exit 1; }
  sleep 0.1
done
"$@"
status=$?
kill "$pid" 2>/dev/null
wait "$pid" 2>/dev/null
exit $status
