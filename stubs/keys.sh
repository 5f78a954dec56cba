#!/bin/sh
# Makes the stand-in server's TLS key (target/standin/server.p12, one certificate for every host in
# stubs/hosts), the trust store the app's JVM is given (target/standin/trust.p12), and the name table
# it is given (target/standin/hosts: stubs/hosts with this checkout's own loopback address, so test
# runs in two checkouts do not answer each other). The key is kept if present.
set -e
cd "$(dirname "$0")/.."
D=target/standin
mkdir -p $D
N=$(printf %s "$PWD" | cksum | cut -d' ' -f1)
IP="127.$((N % 250 + 1)).$((N / 250 % 250 + 1)).$((N / 62500 % 250 + 1))"
awk -v ip="$IP" '!/^#/ && NF > 1 && $2 != "localhost" { $1 = ip } { print }' stubs/hosts > $D/hosts
[ -f $D/trust.p12 ] && [ -f $D/server.p12 ] && exit 0
rm -f $D/*.p12 $D/standin.cer
SAN=$(awk '!/^#/ && NF > 1 { printf "%sdns:%s", (n++ ? "," : ""), $2 }' stubs/hosts)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=$SAN" -keystore $D/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias standin -keystore $D/server.p12 -storepass changeit -file $D/standin.cer
keytool -importcert -noprompt -alias standin -file $D/standin.cer -keystore $D/trust.p12 \
  -storetype PKCS12 -storepass changeit
