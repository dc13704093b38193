#!/bin/bash
# Makes the backend stand-in's self-signed certificate for the hosts the app names (stubs/hosts) and a trust store
# holding it, and the JVM hosts file that maps those names to this machine. Run at build time; output in target/stub-tls.
set -e
base="$1"; out="${2:-$base/target}/stub-tls"
[ -f "$out/trust.jks" ] && [ "$out/trust.jks" -nt "$base/stubs/hosts" ] && exit 0
rm -rf "$out"; mkdir -p "$out"
san=$(grep -v '^#' "$base/stubs/hosts" | awk 'NF{printf "%sdns:%s", (n++ ? "," : ""), $1}')
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=backend stand-in" \
  -ext "SAN=$san" -keystore "$out/server.jks" -storepass changeit -keypass changeit -storetype JKS -noprompt
keytool -exportcert -alias stub -keystore "$out/server.jks" -storepass changeit -file "$out/stub.cer"
keytool -importcert -alias stub -file "$out/stub.cer" -keystore "$out/trust.jks" -storepass changeit -storetype JKS -noprompt
{ echo "127.0.0.1 localhost"; grep -v "^#" "$base/stubs/hosts" | awk 'NF{print "127.0.0.1 " $1}'; } > "$out/hosts"
