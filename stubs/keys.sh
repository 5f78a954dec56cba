#!/bin/sh
# Makes the stand-in server's TLS key (target/standin/server.p12, one certificate for every host in
# stubs/hosts) and the trust store the app's JVM is given (target/standin/trust.p12). Kept if present.
set -e
cd "$(dirname "$0")/.."
D=target/standin
[ -f $D/trust.p12 ] && [ -f $D/server.p12 ] && exit 0
rm -rf $D && mkdir -p $D
SAN=$(awk '!/^#/ && NF > 1 { printf "%sdns:%s", (n++ ? "," : ""), $2 }' stubs/hosts)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$SAN" -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias standin -keystore $D/server.p12 -storepass changeit -file $D/standin.cer
keytool -importcert -noprompt -alias standin -file $D/standin.cer -keystore $D/trust.p12 \
  -storetype PKCS12 -storepass changeit
