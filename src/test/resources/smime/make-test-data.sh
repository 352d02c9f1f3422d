#!/bin/sh
# Makes the S/MIME test data used by SmimeVerifierTest (openssl 3.0). Run in this folder.
set -e
# RSA signer (self-signed) and EC signer (self-signed, P-256)
openssl req -x509 -newkey rsa:1024 -keyout rsa.key -out rsa.crt -days 36500 -nodes -subj "/CN=Test Signer/O=Example, Inc./C=US"
openssl req -x509 -newkey ec -pkeyopt ec_paramgen_curve:P-256 -keyout ec.key -out ec.crt -days 36500 -nodes -subj "/CN=EC Signer"
printf 'Content-Type: text/plain\r\n\r\nHello S/MIME\r\n' > msg.txt
# multipart/signed, and opaque Base64 application/pkcs7-mime
openssl smime -sign -in msg.txt -signer rsa.crt -inkey rsa.key -md sha256 -crlfeol -out signed.eml
openssl smime -sign -nodetach -in msg.txt -signer rsa.crt -inkey rsa.key -md sha256 -crlfeol -out opaque.eml
# attached, PEM; attached, BER with indefinite lengths; attached without certificates
openssl smime -sign -nodetach -binary -in msg.txt -signer rsa.crt -inkey rsa.key -outform PEM -out attached.pem
openssl cms -sign -nodetach -stream -binary -in msg.txt -signer rsa.crt -inkey rsa.key -outform DER -out stream.p7m
openssl smime -sign -nodetach -binary -in msg.txt -signer rsa.crt -inkey rsa.key -nocerts -outform DER -out nocerts.p7m
# (nocerts.p7m is also the message whose signer is found in a KeyStore built by the test from rsa.crt)
# detached: PKCS#1 v1.5 SHA-256; RSA-PSS; no signed attributes (SHA-1); ECDSA SHA-384 by key id
openssl smime -sign -binary -in msg.txt -signer rsa.crt -inkey rsa.key -md sha256 -outform DER -out detached.p7s
openssl cms -sign -binary -in msg.txt -signer rsa.crt -inkey rsa.key -md sha256 -keyopt rsa_padding_mode:pss -keyopt rsa_pss_saltlen:32 -outform DER -out pss.p7s
openssl cms -sign -binary -noattr -in msg.txt -signer rsa.crt -inkey rsa.key -md sha1 -outform DER -out noattr.p7s
openssl cms -sign -binary -in msg.txt -signer ec.crt -inkey ec.key -md sha384 -keyid -outform DER -out ec.p7s
# EC leaf certified by the RSA signer, signing with the RSA certificate embedded as well
openssl req -new -newkey ec -pkeyopt ec_paramgen_curve:P-256 -nodes -keyout leaf.key -subj "/CN=EC leaf" -out leaf.csr
openssl x509 -req -in leaf.csr -CA rsa.crt -CAkey rsa.key -set_serial 7 -days 36500 -out leaf.crt
openssl cms -sign -binary -in msg.txt -signer leaf.crt -inkey leaf.key -certfile rsa.crt -outform DER -out leaf.p7s
rm -f leaf.key leaf.csr leaf.crt
# cross-check: openssl smime -verify -in signed.eml -CAfile rsa.crt
