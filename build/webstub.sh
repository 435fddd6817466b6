#!/usr/bin/env bash
# For the web-service stand-in (stubs/webstub): a hosts file that maps every host the app names to
# 127.0.0.1, a self-signed key naming them, and a trust store holding its certificate.
set -e
D=target/stub
HOSTS="webapi.vendor.example cn.tour.vendor.example training.vendor.example www.vendor.example www.brand.example
maps.googleapis.com www.strava.com api.trainingpeaks.com oauth.trainingpeaks.com play.google.com www.google.com"
[ -f $D/trust.p12 ] && exit 0
mkdir -p $D
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > $D/hosts
SAN=$(for h in $HOSTS; do printf 'dns:%s,' $h; done)
keytool -genkeypair -noprompt -alias webstub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=webstub \
    -ext SAN=${SAN%,} -keystore $D/server.p12 -storetype PKCS12 -storepass changeit
keytool -exportcert -alias webstub -keystore $D/server.p12 -storepass changeit -file $D/server.cer
keytool -importcert -noprompt -alias webstub -file $D/server.cer -keystore $D/trust.p12 -storetype PKCS12 -storepass changeit
