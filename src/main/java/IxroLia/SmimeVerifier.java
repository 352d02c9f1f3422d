/*
 * Verifies S/MIME and PKCS#7 signed data that arrives in chunks. processInput either walks a
 * multipart/signed body through a small state machine or un-PEMs and Base64-decodes an opaque
 * message for a SignedDataParser. The state machine hashes the signed part, forwards it to the
 * ContentSink and captures the detached signature part; the parser hands encapsulated content back
 * through onContent. finishVerification must run once after the last chunk: it flushes buffers,
 * parses a detached signature, finalizes the running digests and checks the SignerInfos.
 * verifyDetached is a one-shot path for content and signature already in memory.
 */
package IxroLia;

import java.io.InputStream;
import java.util.Vector;

class SmimeVerifier implements ContentHandler
{

    /**
     * Same as the five-argument form with ignoreMicalg false, so a recognised micalg parameter
     * limits hashing to that one algorithm.
     */
    SmimeVerifier(VerifyListener callback, ContentSink contentSink, Vector certs, String mimeHeaders)
    {
        this(callback, contentSink, certs, mimeHeaders, false);
    }

    /**
     * Parses the MIME headers once to decide the mode and the digests. A non-empty boundary
     * switches processInput to multipart parsing; otherwise the input is treated as an opaque
     * PKCS#7 blob. Only the digest named by micalg is created, so a signer using a different
     * algorithm later gets a null content hash. An unknown, missing or ignored micalg creates all
     * six digests instead. A CryptoException from creating any digest surfaces as CodedException
     * 220.
     */
    SmimeVerifier(VerifyListener callback, ContentSink contentSink, Vector certs, String mimeHeaders, boolean ignoreMicalg)
    {
        sink = null;
        parser = null;
        pending = new byte[0];
        contentHash = new byte[0];
        signatureBytes = new byte[0];
        boundaryMarker = new byte[0];
        signer = null;
        signerCerts = null;
        certificates = null;
        md5Digest = null;
        sha1Digest = null;
        sha256Digest = null;
        sha384Digest = null;
        sha512Digest = null;
        sha224Digest = null;
        buffer = new ByteBuilder();
        state = 0;
        extraCerts = new Vector();
        firstChunk = true;
        decoder = null;
        pemReader = new PemFilter();
        bufferLength = 0;
        contentBuffer = new byte[65536];
        hashName = "";
        capabilities = "";
        signingTime = "";
        base64Encoded = false;
        requirePss = false;
        validateOnly = false;
        checkChain = false;
        encryptionAlgorithm = "";
        listener = null;
        detachedContent = null;
        logger = null;
        // These assignments must follow the defaults above, because the defaults reset listener to
        // null before the callback is stored.
        listener = callback;
        sink = contentSink;
        signerCerts = certs;
        // The parser receives this object as its ContentHandler, which is how opaque-message
        // content reaches onContent.
        parser = new SignedDataParser(this);
        try
        {
            String micalg[] = {
                ""
            };
            String boundary[] = {
                ""
            };
            parseContentType(mimeHeaders, micalg, boundary);
            if(boundary[0] != null && boundary[0].length() > 0)
            {
                // MIME delimiters are the boundary prefixed by two hyphens, so the boundary xyz
                // gives the 5-byte marker --xyz that every search below looks for.
                boundaryMarker = Conv.getBytes("--" + boundary[0]);
                Log(logger, 1, "VERIFY", "Input message boundary: " + boundary[0]);
            }
            // Clearing micalg drives the code into the final else branch, so every supported
            // digest is computed.
            if(ignoreMicalg)
                micalg[0] = "";
            if(Conv.equalsIgnoreCase(micalg[0], "sha1") || Conv.equalsIgnoreCase(micalg[0], "sha-1"))
                sha1Digest = CryptoProvider.createDigest("sha1");
            else
            if(Conv.equalsIgnoreCase(micalg[0], "md5"))
                md5Digest = CryptoProvider.createDigest("md5");
            else
            if(Conv.equalsIgnoreCase(micalg[0], "sha-256") || Conv.equalsIgnoreCase(micalg[0], "sha256"))
                sha256Digest = CryptoProvider.createDigest("sha-256");
            else
            if(Conv.equalsIgnoreCase(micalg[0], "sha-384") || Conv.equalsIgnoreCase(micalg[0], "sha384"))
                sha384Digest = CryptoProvider.createDigest("sha-384");
            else
            if(Conv.equalsIgnoreCase(micalg[0], "sha-512") || Conv.equalsIgnoreCase(micalg[0], "sha512"))
                sha512Digest = CryptoProvider.createDigest("sha-512");
            else
            if(Conv.equalsIgnoreCase(micalg[0], "sha-224") || Conv.equalsIgnoreCase(micalg[0], "sha224"))
            {
                sha224Digest = CryptoProvider.createDigest("sha-224");
            } else
            {
                // Unknown micalg: compute every supported digest
                sha1Digest = CryptoProvider.createDigest("sha1");
                // md5 and sha-224 creation failures are swallowed and leave those digests null,
                // while failures for the other four propagate.
                try
                {
                    md5Digest = CryptoProvider.createDigest("md5");
                }
                catch(Exception exception) { }
                sha256Digest = CryptoProvider.createDigest("sha-256");
                sha384Digest = CryptoProvider.createDigest("sha-384");
                sha512Digest = CryptoProvider.createDigest("sha-512");
                try
                {
                    sha224Digest = CryptoProvider.createDigest("sha-224");
                }
                catch(Exception exception1) { }
            }
        }
        catch(CryptoException cryptoException)
        {
            throw new CodedException(220, cryptoException.getMessage());
        }
    }

    /**
     * Populated only after finishVerification or a successful verifySigner path; before that it is
     * the empty array set by the constructor.
     */
    public byte[] getContentHash()
    {
        return contentHash;
    }

    /**
     * Null until a signer has been verified by finishVerification.
     */
    public Cert getSigner()
    {
        return signer;
    }

    /**
     * Replaces the certificates searched first by verifySigner. Because verifySigner searches this
     * field again after the signerMatched callback, a callback that calls this method has its
     * certificates used in the same verification.
     */
    public void setSignerCerts(Vector certs)
    {
        signerCerts = certs;
    }

    /**
     * Certificates that followed the matched signer certificate in the message; refilled on each
     * verifySigner call.
     */
    public Vector getExtraCerts()
    {
        return extraCerts;
    }

    public String getHashName()
    {
        return hashName;
    }

    public String getEncryptionAlgorithm()
    {
        return encryptionAlgorithm;
    }

    public String getCapabilities()
    {
        return capabilities;
    }

    public String getSigningTime()
    {
        return signingTime;
    }

    /**
     * Only the multipart path reads this flag, and it makes the signed part's line breaks
     * canonical CRLF before hashing.
     */
    public void setBase64Encoded(boolean flag)
    {
        base64Encoded = flag;
    }

    /**
     * When set, verifySigner rejects any SignerInfo whose signature algorithm is not the PSS
     * identifier, with code 192.
     */
    public void setRequirePss(boolean flag)
    {
        requirePss = flag;
    }

    /**
     * When set, finishVerification hashes and forwards this stream instead of flushing buffered
     * encapsulated content.
     */
    public void setDetachedContent(InputStream inputstream)
    {
        detachedContent = inputstream;
    }

    public void setLogger(LogSink logSink)
    {
        logger = logSink;
    }

    /**
     * Takes effect only when verifyAllSigners gets a non-null callback; signers are then matched
     * and reported but no signature is checked.
     */
    public void setValidateOnly(boolean flag)
    {
        validateOnly = flag;
    }

    /**
     * Makes verifySigner validate the signer certificate against the extra certificates and fail
     * with code 280 on a non-zero status.
     */
    public void setCheckChain(boolean flag)
    {
        checkChain = flag;
    }

    /**
     * Returns the number of bytes the parser consumed from pending plus the new input in the
     * opaque path. The multipart path always returns 0, since it keeps its own buffer. The state
     * field remembers where the previous call stopped.
     */
    public int processInput(byte data[], int offset, int length)
    {
        try
        {
            // The multipart branch. Each case appends the new chunk to buffer and sets offset to
            // end, so a fall-through case appends an empty range and never duplicates input.
            if(boundaryMarker.length > 0)
            {
                // multipart/signed: skip to the first boundary, pass the signed part through,
                // then collect the detached signature part
                int end = offset + length;
                int index;
                switch(state)
                {
                // State 0 discards the preamble. It needs the marker plus two more bytes, the line
                // break, before moving on. Example: marker --xyz found at index 10 needs at least
                // 17 buffered bytes, then removes those 17.
                case 0:
                    buffer.appendRange(data, offset, end);
                    offset = end;
                    index = buffer.indexOf(boundaryMarker);
                    if(index < 0 || buffer.length() < index + boundaryMarker.length + 2)
                        return 0;
                    buffer.remove(0, index + boundaryMarker.length + 2);
                    state = 1;
                    // fall through

                case 1:
                    // State 1 looks for the signed part's header block.
                    buffer.appendRange(data, offset, end);
                    offset = end;
                    index = buffer.indexOf(Consts.HEADER_END);
                    // With no header end yet, a buffer that no longer looks like headers means the
                    // part has no header block. The state moves to 2, the bytes stay buffered and
                    // are hashed as body on the next call.
                    if(index < 0)
                    {
                        if(!EncodingDetector.looksLikeHeaders(buffer.toByteArray(), false))
                            state = 2;
                        return 0;
                    }
                    // Headers are hashed and forwarded as part of the signed content only when the
                    // buffer looks like headers and the marker's position is not before the header
                    // end. Otherwise the bytes stay in buffer and case 2 treats them as body.
                    if(EncodingDetector.looksLikeHeaders(buffer.toByteArray(), true) && ByteBuilder.find(buffer.toByteArray(), boundaryMarker) >= index)
                    {
                        byte headers[] = buffer.copyRange(0, index + Consts.HEADER_END.length);
                        buffer.remove(0, index + Consts.HEADER_END.length);
                        updateDigests(headers);
                        sink.write(headers, 0, headers.length, false);
                    }
                    state = 2;
                    // fall through

                case 2:
                    // State 2 streams the signed body until the next delimiter.
                    buffer.appendRange(data, offset, end);
                    offset = end;
                    index = buffer.indexOf(boundaryMarker);
                    if(index < 0)
                    {
                        // With no delimiter yet, everything except the last marker.length+2 bytes
                        // is emitted, so a delimiter split across chunks, with its preceding CRLF,
                        // is still found. Example: 5-byte marker and 100 buffered bytes emit 93
                        // and keep 7.
                        if(buffer.length() > boundaryMarker.length + 2)
                        {
                            byte part[] = buffer.copyRange(0, buffer.length() - (boundaryMarker.length + 2));
                            // The raw length is taken before canonicalization, because adding CRs
                            // can make part longer than the bytes it came from, and remove must
                            // drop exactly the raw count.
                            int partLength = part.length;
                            if(base64Encoded)
                                part = canonicalizeLineBreaks(part);
                            updateDigests(part);
                            buffer.remove(0, partLength);
                            sink.write(part, 0, part.length, false);
                        }
                        return 0;
                    }
                    // The two bytes before the delimiter are its CRLF and are not signed content,
                    // so the final piece ends at index-2 and is written with the last-chunk flag
                    // set.
                    if(index > 1)
                    {
                        byte lastPart[] = buffer.copyRange(0, index - 2);
                        if(base64Encoded)
                            lastPart = canonicalizeLineBreaks(lastPart);
                        updateDigests(lastPart);
                        buffer.remove(0, index + boundaryMarker.length + 2);
                        sink.write(lastPart, 0, lastPart.length, true);
                    }
                    state = 3;
                    // fall through

                case 3:
                    // State 3 skips the signature part's own headers up to the blank line.
                    buffer.appendRange(data, offset, end);
                    offset = end;
                    index = buffer.indexOf(Consts.HEADER_END);
                    if(index < 0)
                    {
                        return 0;
                    } else
                    {
                        buffer.remove(0, index + Consts.HEADER_END.length);
                        state = 4;
                        break;
                    }

                // State 4 keeps collecting signature bytes after the switch until the closing
                // delimiter appears.
                case 4:
                    break;

                default:
                    return 0;
                }
                buffer.appendRange(data, offset, end);
                offset = end;
                index = buffer.indexOf(boundaryMarker);
                if(index >= 0)
                {
                    // The captured bytes end at the closing marker, and state 5 makes later calls
                    // return through the default case without buffering. finishVerification
                    // decodes and parses these bytes.
                    signatureBytes = buffer.copyRange(0, index);
                    state = 5;
                }
                return 0;
            }
            // The opaque path starts by letting the PEM filter strip armour; a PEM message always
            // gets a Base64 decoder, and firstChunk is cleared so detection below does not run
            // again.
            if(pemReader.process(data, offset, length))
            {
                data = pemReader.getData();
                offset = pemReader.getOffset();
                length = pemReader.getLength();
                if(length == 0)
                    return 0;
                if(pemReader.isPem())
                    Log(logger, 1, "INFO", "Input message PEM encoded");
                if(decoder == null && pemReader.isPem())
                {
                    firstChunk = false;
                    decoder = new Base64Decoder();
                }
            }
            // Base64 detection looks only at the first chunk that reaches this point; later chunks
            // inherit the decision through decoder.
            if(firstChunk)
            {
                if(EncodingDetector.isBase64(data, offset, length))
                {
                    Log(logger, 1, "INFO", "Input message Base64 encoded");
                    decoder = new Base64Decoder();
                }
                firstChunk = false;
            }
            if(decoder != null)
            {
                data = decoder.decode(data, offset, length);
                offset = 0;
                length = data.length;
            }
            // Unconsumed bytes from earlier calls go in front of the new data, because the parser
            // may stop in the middle of an element. Example: 10 pending plus 100 new bytes with 90
            // consumed leaves 20 pending and returns 90.
            byte combined[] = new byte[pending.length + length];
            System.arraycopy(pending, 0, combined, 0, pending.length);
            System.arraycopy(data, offset, combined, pending.length, length);
            int consumed = parser.parse(combined, 0);
            pending = new byte[combined.length - consumed];
            System.arraycopy(combined, consumed, pending, 0, combined.length - consumed);
            return consumed;
        }
        catch(Exception exception)
        {
            // Abort and internal exceptions pass through unchanged; coded errors 447 and 304 keep
            // their codes, and every other failure is reported as code 196.
            if(exception instanceof AbortException)
                throw (AbortException)exception;
            if(exception instanceof InternalException)
                throw (InternalException)exception;
            if(exception instanceof CodedException && ((CodedException)exception).getCode() == 447)
                throw new VerifyException(exception, 447, "Missing data.");
            if(exception instanceof CodedException && ((CodedException)exception).getCode() == 304)
                throw new VerifyException(exception, 304, CodedException.describe(exception));
            else
                throw new VerifyException(exception, 196, "Signature is not a correct PKCS7 signature.");
        }
    }

    /**
     * Must be called once, after the last processInput, because computeDigestOf finishes the
     * digests. The order matters. PEM leftovers are parsed first, then buffered content is flushed
     * as the final chunk. A multipart signature is parsed next and detached content is hashed
     * before the digests are read.
     */
    public void finishVerification()
    {
        try
        {
            byte remaining[] = pemReader.flush();
            if(remaining != null)
                processInput(remaining, 0, remaining.length);
            // Held-back encapsulated content is flushed here with the last-chunk flag, and skipped
            // when detached content supplies the signed bytes instead.
            if(bufferLength > 0 && detachedContent == null)
            {
                updateDigests(contentBuffer, 0, bufferLength);
                sink.write(contentBuffer, 0, bufferLength, true);
            }
            if(boundaryMarker.length > 0)
            {
                Log(logger, 3, "VERIFY", "Detach message signature:  (" + signatureBytes.length + ") " + Conv.toHex(signatureBytes));
                // The signature part may be Base64 or raw DER; decodeContent picks the form before
                // the whole structure is parsed at once.
                signatureBytes = decodeContent(signatureBytes);
                parser.parseAll(signatureBytes);
            }
            if(detachedContent != null)
            {
                int read = 0;
                byte chunk[] = new byte[65536];
                while((read = detachedContent.read(chunk)) > 0) 
                {
                    updateDigests(chunk, 0, read);
                    sink.write(chunk, 0, read, false);
                }
            }
            // Every digest that was created is finished here, even those the signer's algorithm
            // will not use; null ones pass null through.
            VerifyResult result = verifyAllSigners(parser, listener, computeDigestOf(md5Digest), computeDigestOf(sha1Digest), computeDigestOf(sha256Digest), computeDigestOf(sha384Digest), computeDigestOf(sha512Digest), computeDigestOf(sha224Digest));
            // Copying the result into fields is what makes the getters meaningful; on any
            // exception they keep their earlier values.
            hashName = result.hashName;
            contentHash = result.contentHash;
            signer = result.signer;
            capabilities = result.capabilities;
            encryptionAlgorithm = result.encryptionAlgorithm;
            signingTime = result.signingTime;
        }
        catch(Exception exception)
        {
            if(exception instanceof CodedException)
            {
                CodedException codedException = (CodedException)exception;
                throw new VerifyException(codedException, codedException.getCode(), codedException.getMessage());
            } else
            {
                throw new VerifyException(exception, 196, CodedException.describe(exception));
            }
        }
    }

    /**
     * Parses the signature in one call with no content handler and hashes the content with all six
     * algorithms. Whatever digest the signer declares, a matching hash is therefore available. A
     * null callback is passed, so validate-only mode and signerMatched notifications never apply
     * here.
     */
    public VerifyResult verifyDetached(byte content[], byte signature[])
    {
        try
        {
            SignedDataParser signedDataParser = new SignedDataParser(null);
            signedDataParser.parseAll(signature);
            return verifyAllSigners(signedDataParser, null, Hashing.hash("md5", content), Hashing.hash("sha1", content), Hashing.hash("sha-256", content), Hashing.hash("sha-384", content), Hashing.hash("sha-512", content), Hashing.hash("sha-224", content));
        }
        catch(Exception exception)
        {
            if(exception instanceof CodedException)
            {
                CodedException codedException = (CodedException)exception;
                throw new VerifyException(codedException, codedException.getCode(), codedException.getMessage());
            } else
            {
                throw new VerifyException(exception, 196, CodedException.describe(exception));
            }
        }
    }

    /**
     * Checks the SignedData's outer shape, records its embedded certificates in the certificates
     * field for later lookups, and then verifies the signers. It rejects incomplete parses with
     * 447, non-SignedData content and an empty signer list with 196, and any digest-algorithm
     * count other than one.
     */
    private VerifyResult verifyAllSigners(SignedDataParser signedDataParser, VerifyListener callback, byte md5[], byte sha1[], byte sha256[], byte sha384[], byte sha512[], 
            byte sha224[])
    {
        if(!signedDataParser.complete)
            throw new VerifyException(447, "No more data.");
        if(!(signedDataParser.contentInfo.content instanceof SignedData))
            throw new VerifyException(196, "Signature is not a correct PKCS7 signature.");
        SignedData content = (SignedData)signedDataParser.contentInfo.content;
        certificates = extractCertificates(content);
        if(content.signerInfos.size() <= 0)
            throw new VerifyException(196, "Message was signed by multiple signers, or none.");
        if(content.digestAlgorithms.size() != 1)
            throw new VerifyException(196, "Signed message contained multiple message digests, or else none.");
        if(validateOnly && callback != null)
        {
            validateSigners(content);
            return new VerifyResult();
        }
        // Logging walks ASN.1 structures that may lack optional parts, so its failures are ignored
        // and never block verification.
        try
        {
            logCertificates(logger, "VERIFY", content);
            logSignerInfos(logger, "VERIFY", content);
        }
        catch(Exception exception) { }
        if(content.signerInfos.size() == 1)
            return verifySigner(signedDataParser, 0, callback, md5, sha1, sha256, sha384, sha512, sha224);
        // Several signers: the first one that verifies wins, otherwise report the first failure
        VerifyException firstError = null;
        // Errors from signers after the first are dropped; with two signers where the first fails
        // and the second verifies, the second's result is returned, and if both fail the first's
        // error is thrown.
        for(int i = 0; i < content.signerInfos.size(); i++)
            try
            {
                return verifySigner(signedDataParser, i, callback, md5, sha1, sha256, sha384, sha512, sha224);
            }
            catch(VerifyException error)
            {
                if(i == 0)
                    firstError = error;
            }

        throw firstError;
    }

    /**
     * Reports every signer to the listener field without checking any signature. Only embedded
     * certificates are searched and no store is consulted. The raw certificate bytes are sent when
     * a match is found and an empty array otherwise.
     */
    private void validateSigners(SignedData content)
    {
        for(int i = 0; i < content.signerInfos.size(); i++)
        {
            byte certBytes[] = Consts.EMPTY;
            SignerInfo signerInfo = content.signerInfos.get(i);
            String issuer = CertUtil.formatName(signerInfo.issuerAndSerial.issuer.name);
            String serial = Conv.toHex(signerInfo.issuerAndSerial.serialNumber.value);
            byte keyId[] = signerInfo.subjectKeyId.value;
            CodedException errors[] = new CodedException[1];
            Cert cert = findMatchingCertificate(issuer, serial, keyId, certificates, false, logger, errors);
            if(errors[0] != null)
                throw errors[0];
            if(cert != null)
                certBytes = cert.toByteArray();
            if(listener != null)
                listener.signerMatched(issuer, serial, Conv.toHex(keyId), certBytes);
        }

    }

    /**
     * Dumps each embedded certificate choice at log level 2 and returns early when the sink would
     * drop such messages. Choices that are neither kind still produce the BEGIN and END lines.
     */
    public static void logCertificates(LogSink logSink, String tag, SignedData content)
    {
        if(logSink == null || logSink.getLevel() < 2 || !logSink.isEnabled())
            return;
        Log(logSink, 2, tag, "Certificate count: " + content.certificates.size());
        for(int i = 0; i < content.certificates.size(); i++)
        {
            CertChoice choice = content.certificates.get(i);
            Log(logSink, 2, tag, "-----BEGIN Certificate " + i + "-----");
            if(choice.certificate != null)
            {
                Log(logSink, 2, tag, "CertInfoType Certificate");
                logCertificate(logSink, tag, choice.certificate);
            } else
            if(choice.extendedCertificate != null)
            {
                Log(logSink, 2, tag, "CertInfoType ExtendedCertificate");
                ExtendedCert extended = choice.extendedCertificate;
                Log(logSink, 2, tag, "CMSVersion      : " + extended.info.version.value);
                logCertificate(logSink, tag, extended.info.certificate);
                Log(logSink, 2, tag, "UnauthAttributes: " + Conv.toHex(extended.info.unauthAttrs.value));
                Log(logSink, 2, tag, "SignatureAlg    : " + extended.signatureAlgorithm.algorithm.oid + " (" + CertUtil.signatureAlgorithmName(extended.signatureAlgorithm.algorithm.oid) + ")");
                Log(logSink, 2, tag, "SignatureVal    : (" + extended.signature.value.length + " bytes) " + Conv.toHex(extended.signature.value));
            }
            Log(logSink, 2, tag, "-----END Certificate " + i + "-----");
        }

    }

    /**
     * Prints the to-be-signed fields of one certificate; the unique identifiers and extensions
     * appear only when present.
     */
    private static void logCertificate(LogSink logSink, String tag, CertStructure certStructure)
    {
        if(logSink == null || logSink.getLevel() < 2 || !logSink.isEnabled())
            return;
        TbsCertificate tbs = certStructure.tbsCertificate;
        Log(logSink, 2, tag, "Version          : " + ((AsnInteger)tbs.version.value).value);
        Log(logSink, 2, tag, "Issuer           : " + CertUtil.normalizeDn(CertUtil.formatName(tbs.issuer.name)));
        Log(logSink, 2, tag, "SerialNumber     : " + Conv.toHex(tbs.serialNumber.value));
        Log(logSink, 2, tag, "Subject          : " + CertUtil.formatName(tbs.subject.name));
        Log(logSink, 2, tag, "ValidityFrom     : " + tbs.validity.notBefore.format());
        Log(logSink, 2, tag, "ValidityTo       : " + tbs.validity.notAfter.format());
        Log(logSink, 2, tag, "PublicKeyAlg     : " + tbs.publicKeyInfo.algorithm.algorithm.oid + CertUtil.algorithmName(tbs.publicKeyInfo.algorithm.algorithm.oid));
        if(tbs.issuerUniqueId.isPresent())
            Log(logSink, 2, tag, "IssuerUniqueID   : " + Conv.toHex(tbs.issuerUniqueId.value));
        if(tbs.subjectUniqueId.isPresent())
            Log(logSink, 2, tag, "SubjectUniqueID  : " + Conv.toHex(tbs.subjectUniqueId.value));
        if(tbs.extensions.isPresent())
            Log(logSink, 2, tag, "Extensions       : " + Conv.toHex(tbs.extensions.value));
        Log(logSink, 2, tag, "SignatureAlg     : " + certStructure.signatureAlgorithm.algorithm.oid + " (" + CertUtil.signatureAlgorithmName(certStructure.signatureAlgorithm.algorithm.oid) + ")");
        Log(logSink, 2, tag, "SignatureVal     : (" + certStructure.signature.value.length + " bytes) " + Conv.toHex(certStructure.signature.value));
    }

    /**
     * For each SignerInfo, logs the subject key identifier when it is non-empty, otherwise the
     * issuer and serial. The message digest attribute is decoded from its OCTET STRING so the raw
     * hash is shown; other signed attributes are logged as their first value's encoding.
     */
    public static void logSignerInfos(LogSink logSink, String tag, SignedData content)
    {
        if(logSink == null || logSink.getLevel() < 2 || !logSink.isEnabled())
            return;
        Log(logSink, 2, tag, "SignerInfo count : " + content.signerInfos.size());
        for(int i = 0; i < content.signerInfos.size(); i++)
        {
            SignerInfo signerInfo = content.signerInfos.get(i);
            Log(logSink, 2, tag, "-----BEGIN SignerInfo " + i + "-----");
            Log(logSink, 2, tag, "CMSVersion   : " + signerInfo.version.value);
            if(signerInfo.subjectKeyId.value.length > 0)
                Log(logSink, 2, tag, "SubjectKeyIdentifier : " + Conv.toHex(signerInfo.subjectKeyId.value));
            else
            {
                Log(logSink, 2, tag, "Issuer       : " + CertUtil.formatName(signerInfo.issuerAndSerial.issuer.name));
                Log(logSink, 2, tag, "SerialNumber : " + Conv.toHex(signerInfo.issuerAndSerial.serialNumber.value));
            }
            Log(logSink, 2, tag, "DigestAlg    : " + signerInfo.digestAlgorithm.algorithm.oid + " (" + AlgorithmNames.digestName(signerInfo.digestAlgorithm.algorithm.oid) + ")");
            if(signerInfo.signedAttrs.isPresent())
            {
                for(int j = 0; j < signerInfo.signedAttrs.size(); j++)
                {
                    Attribute attribute = signerInfo.signedAttrs.get(j);
                    AsnObject firstValue = attribute.values.get(0);
                    if(attribute.type.oid.equals("1.2.840.113549.1.9.4"))
                    {
                        OctetString digest = new OctetString();
                        digest.decode(firstValue.getEncoded());
                        Log(logSink, 2, tag, "Signed digest: " + Conv.toHex(digest.value));
                    } else
                    {
                        Log(logSink, 2, tag, "SignedAttr " + j + " : (" + attribute.type.oid + ") " + Conv.toHex(firstValue.getEncoded()));
                    }
                }

            }
            Log(logSink, 2, tag, "SignatureAlg : " + signerInfo.signatureAlgorithm.algorithm.oid + " (" + CertUtil.signatureAlgorithmName(signerInfo.signatureAlgorithm.algorithm.oid) + ") ");
            // PSS signatures carry their hash, mask generation hash and salt length in the
            // algorithm parameters, so those are logged too.
            if(signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.10"))
            {
                PssParameters pss = (PssParameters)signerInfo.signatureAlgorithm.parameters;
                Log(logSink, 2, tag, "PSS sigAlgorithm:     " + pss.hashAlgorithm.algorithm.oid);
                Log(logSink, 2, tag, "PSS maskGenAlgorithm: " + pss.maskGenAlgorithm.hashAlgorithm.algorithm.oid);
                Log(logSink, 2, tag, "PSS saltLength:       " + pss.saltLength.value);
            }
            Log(logSink, 2, tag, "SignatureVal : (" + signerInfo.signature.value.length + " bytes) " + Conv.toHex(signerInfo.signature.value));
            if(signerInfo.unsignedAttrs.isPresent())
                Log(logSink, 2, tag, "UnsignedAttrs:  (" + signerInfo.unsignedAttrs.value.length + " bytes) " + Conv.toHex(signerInfo.unsignedAttrs.value));
            Log(logSink, 2, tag, "-----END SignerInfo " + i + "-----");
        }

    }

    /**
     * Verifies the SignerInfo at index. It first checks its digest algorithm against the message's
     * single one and the signature algorithm against the accepted list. It then finds the signer
     * certificate and checks the signed attributes, the content hash and the signature. Any
     * failure becomes a VerifyException that keeps a CodedException's code, or code 196 otherwise.
     */
    private VerifyResult verifySigner(SignedDataParser signedDataParser, int index, VerifyListener callback, byte md5[], byte sha1[], byte sha256[], byte sha384[], byte sha512[], 
            byte sha224[])
    {
        try
        {
            VerifyResult result = new VerifyResult();
            SignedData content = (SignedData)signedDataParser.contentInfo.content;
            AlgorithmId digestAlgorithm = content.digestAlgorithms.get(0);
            SignerInfo signerInfo = content.signerInfos.get(index);
            if(!signerInfo.digestAlgorithm.algorithm.oid.equals(digestAlgorithm.algorithm.oid))
                throw new VerifyException(220, "Mismatch in message digest algorithm information.");
            result.encryptionAlgorithm = AlgorithmNames.encryptionName(signerInfo.signatureAlgorithm.algorithm.oid);
            boolean pss = signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.10");
            // -1 stays in place for non-PSS signatures; for PSS the salt length from the
            // parameters is passed to the signature check.
            int saltLength = -1;
            if(pss)
                saltLength = ((PssParameters)signerInfo.signatureAlgorithm.parameters).saltLength.value;
            else
            if(requirePss)
                throw new CodedException(192, "S/MIME message was not signed with RSASSA-PSS.");
            // Only this fixed list of signature algorithm identifiers, or PSS, is accepted; the
            // key construction below only handles elliptic-curve and RSA keys.
            if(!signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.1") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.4") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.5") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.11") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.12") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.13") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.14") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.2.1") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.4.1") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.4.3.1") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.4.3.2") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.4.3.3") && !signerInfo.signatureAlgorithm.algorithm.oid.equals("1.2.840.10045.4.3.4") && !pss)
                throw new VerifyException(220, "Message digest was encrypted with unknown algorithm: " + signerInfo.signatureAlgorithm.algorithm.oid);
            // The serial is upper-case hex so that it matches the form used in the error messages
            // and in the signerMatched callback.
            String serial = Conv.toHex(signerInfo.issuerAndSerial.serialNumber.value).toUpperCase();
            byte signature[] = signerInfo.signature.value;
            Vector rdns = signerInfo.issuerAndSerial.issuer.name.rdns;
            String issuer = "";
            // Builds the issuer string from the DN's RDNs in order. BMPString tag 30 is decoded as
            // UTF-16BE, UTF8String tag 12 as UTF-8, and other tags as ANSI. Values containing a
            // comma are quoted and OIDs become short names when known. Example: CN=Root and O with
            // value A, B give CN=Root, O="A, B".
            for(int k = 0; k < rdns.size(); k++)
            {
                Vector attributes = ((Rdn)rdns.get(k)).attributes;
                for(int l = 0; l < attributes.size(); l++)
                {
                    TypeAndValue attribute = (TypeAndValue) attributes.get(l);
                    String name = attribute.type.oid;
                    String value = "";
                    if(attribute.value.tag == 30)
                        value = Conv.decodeString(attribute.value.value, "UTF-16BE");
                    else
                    if(attribute.value.tag == 12)
                        value = Conv.decodeUtf8(attribute.value.value);
                    else
                        value = Conv.decodeAnsi(attribute.value.value);
                    if(value.indexOf(",") >= 0)
                        value = "\"" + value + "\"";
                    if(CertUtil.attributeName(name) != null)
                        name = CertUtil.attributeName(name);
                    issuer = issuer + (issuer.length() <= 0 ? "" : ", ") + name + "=" + value;
                }

            }

            byte keyId[] = signerInfo.subjectKeyId.value;
            CodedException errors[] = new CodedException[1];
            Log(logger, 1, "VERIFY", "Attempting to find a matching certificate in SignerCerts. SignerCerts count: " + (signerCerts == null ? 0 : signerCerts.size()));
            // SignerCerts are tried first and may fall back to a certificate store; embedded
            // certificates are used only when no SignerCerts were given.
            Cert cert = findMatchingCertificate(issuer, serial, keyId, signerCerts, true, logger, errors);
            if(cert == null && (signerCerts == null || signerCerts.size() == 0))
            {
                Log(logger, 1, "VERIFY", "Attempting to find a matching certificate in signature (" + CertUtil.normalizeDn(issuer) + ")");
                cert = findMatchingCertificate(issuer, serial, keyId, certificates, false, logger, errors);
            }
            // The callback sees the match before the final search, with an empty array when
            // nothing has been found yet.
            if(callback != null)
            {
                byte certBytes[] = Conv.copyBytes(cert != null ? cert.getEncoded() : Consts.EMPTY);
                callback.signerMatched(issuer, serial, Conv.toHex(keyId).toUpperCase(), certBytes);
            }
            if(cert == null)
            {
                Log(logger, 1, "VERIFY", "Could not find certificate in signature, check SignerCerts again");
                cert = findMatchingCertificate(issuer, serial, keyId, signerCerts, true, logger, errors);
            }
            // Error choice: a store lookup failure wins. Otherwise SignerCerts that were given but
            // did not match give 201, no certificates anywhere gives 198, and embedded
            // certificates that did not match give 201.
            if(cert == null)
            {
                if(errors[0] != null)
                    throw errors[0];
                if(signerCerts != null && signerCerts.size() > 0)
                    throw new VerifyException(201, "The certificate specified does not match the signature. The expected certificate's serial number is: " + serial + ".");
                if(certificates == null || certificates.size() == 0)
                    throw new VerifyException(198, "A certificate was not provided, and was not included in the signed message. The expected certificate's serial number is: " + serial + ".");
                else
                    throw new VerifyException(201, "Could not find a certificate matching the signature. The expected certificate's serial number is: " + serial + ".");
            }
            Log(logger, 1, "VERIFY", "Matched Issuer      : " + CertUtil.normalizeDn(issuer));
            Log(logger, 1, "VERIFY", "Matched SerialNumber: " + Conv.toHex(signerInfo.issuerAndSerial.serialNumber.value));
            // Certificates that follow the signer's certificate in the message are kept as extra certificates
            boolean afterSigner = false;
            extraCerts.clear();
            for(int i1 = 0; i1 < certificates.size(); i1++)
            {
                Cert other = (Cert) certificates.get(i1);
                if(afterSigner)
                    extraCerts.add(other);
                if(other.getSerialNumber().equals(cert.getSerialNumber()))
                    afterSigner = true;
            }

            // The chain is built only from extraCerts, so certificates that precede the signer's
            // in the message are never offered to chain validation.
            if(checkChain)
            {
                String warnings[] = new String[1];
                String errorText[] = new String[1];
                Vector chain = new Vector();
                for(int j1 = 0; j1 < extraCerts.size(); j1++)
                    chain.add(Conv.encode(((Cert)extraCerts.get(j1)).getRawData()));

                int status = CertUtil.validateChain(cert, chain, "", "", 0, null, null, warnings, errorText);
                if(callback != null && !Conv.isEmpty(warnings[0]))
                    callback.warning(280, warnings[0]);
                if(status != 0)
                    throw new CodedException(280, errorText[0]);
            }
            CertStructure certStructure = new CertStructure();
            certStructure.decode(cert.getEncoded());
            AsnObject publicKey = certStructure.tbsCertificate.publicKeyInfo.publicKey;
            // AlgorithmNames.hashName returns names without hyphens, while result.hashName uses
            // the hyphenated form; contentHash is the running digest for that algorithm, or null
            // if it was never created.
            String hashAlgorithm = AlgorithmNames.hashName(digestAlgorithm.algorithm.oid);
            if(hashAlgorithm.equals("md5"))
            {
                result.hashName = "md5";
                result.contentHash = md5;
            } else
            if(hashAlgorithm.equals("sha1"))
            {
                result.hashName = "sha1";
                result.contentHash = sha1;
            } else
            if(hashAlgorithm.equals("sha256"))
            {
                result.hashName = "sha-256";
                result.contentHash = sha256;
            } else
            if(hashAlgorithm.equals("sha384"))
            {
                result.hashName = "sha-384";
                result.contentHash = sha384;
            } else
            if(hashAlgorithm.equals("sha512"))
            {
                result.hashName = "sha-512";
                result.contentHash = sha512;
            } else
            if(hashAlgorithm.equals("sha224"))
            {
                result.hashName = "sha-224";
                result.contentHash = sha224;
            } else
            {
                throw new VerifyException(196, "Unsupported hash algorithm: " + digestAlgorithm.algorithm.oid);
            }
            byte computedHash[] = Conv.duplicate(result.contentHash);
            Log(logger, 2, "VERIFY", "Computed hash: " + Conv.toHex(computedHash));
            byte signedBytes[] = null;
            // Without signed attributes the signature covers the content hash directly. With them
            // it covers the hash of the attributes, and the message digest attribute must equal
            // the content hash.
            if(!signerInfo.signedAttrs.present)
            {
                signedBytes = computedHash;
            } else
            {
                // The attributes are stored under an implicit context tag in the SignerInfo, but
                // their digest is defined over the SET OF encoding.
                signedBytes = signerInfo.signedAttrs.getEncoded();
                // signed attributes are hashed with a SET OF tag
                signedBytes[0] = 49;
                signedBytes = computeDigest(signedBytes, digestAlgorithm.algorithm.oid);
                boolean digestFound = false;
                for(int l1 = 0; l1 < signerInfo.signedAttrs.size(); l1++)
                    if(signerInfo.signedAttrs.get(l1).type.oid.equals("1.2.840.113549.1.9.4"))
                    {
                        // Exactly one value is required; its OCTET STRING content is compared byte
                        // for byte with the computed content hash.
                        AttributeValues digestValues = signerInfo.signedAttrs.get(l1).values;
                        if(digestValues.size() != 1)
                            throw new VerifyException(196, "Could not find Message Digest in authenticatedAttributes.");
                        AsnObject digestValue = digestValues.get(0);
                        OctetString digest = new OctetString();
                        digest.decode(digestValue.getEncoded());
                        if(!bytesEqual(digest.value, computedHash))
                            throw new VerifyException(196, "Message digest mismatch in signature.");
                        digestFound = true;
                    } else
                    if(signerInfo.signedAttrs.get(l1).type.oid.equals("1.2.840.113549.1.9.15"))
                    {
                        AttributeValues capabilityValues = signerInfo.signedAttrs.get(l1).values;
                        if(capabilityValues.size() >= 1)
                            result.capabilities = collectCapabilities(capabilityValues.get(0).value);
                    } else
                    if(signerInfo.signedAttrs.get(l1).type.oid.equals("1.2.840.113549.1.9.5"))
                    {
                        AttributeValues timeValues = signerInfo.signedAttrs.get(l1).values;
                        if(timeValues.size() >= 1)
                        {
                            AsnObject timeValue = timeValues.get(0);
                            AsnTime time = new AsnTime();
                            time.decode(timeValue.getEncoded());
                            // An unreadable signing time only raises a warning 192 and a log line;
                            // signingTime then stays empty and verification continues.
                            try
                            {
                                result.signingTime = time.toDateString();
                            }
                            catch(CodedException timeError)
                            {
                                if(callback != null)
                                    callback.warning(192, timeError.getMessage());
                                Log(logger, 1, "VERIFY", timeError.getMessage());
                            }
                        }
                    }

                // Signed attributes without a message digest are rejected, because otherwise
                // nothing would tie the signature to the content.
                if(!digestFound)
                    throw new VerifyException(196, "Unable to find message digest in signature.");
            }
            Object key = null;
            // The key type follows the certificate's public key algorithm name. An elliptic-curve
            // key takes its curve from the parameter OID and its point from the key bits; any
            // other algorithm is read as an RSA modulus and exponent.
            if(CertUtil.signatureAlgorithmName(certStructure.tbsCertificate.publicKeyInfo.algorithm.algorithm.oid).contains("ECDSA") )
            {
                EcPublicKey ecKey = new EcPublicKey();
                ecKey.setCurve(((ObjectId)certStructure.tbsCertificate.publicKeyInfo.algorithm.parameters).oid);
                ecKey.setPoint(publicKey.value);
                key = ecKey;
            } else
            {
                RsaPublicKey rsaKey = new RsaPublicKey();
                rsaKey.modulus = ((RsaKey)publicKey).modulus.value;
                rsaKey.exponent = ((RsaKey)publicKey).exponent.value;
                key = rsaKey;
            }
            // A failed check is retried once with the final argument false before the signature is
            // declared invalid.
            boolean valid = CryptoProvider.verify(key, signature, signedBytes, hashAlgorithm, pss, hashAlgorithm, saltLength, true);
            if(!valid)
                valid = CryptoProvider.verify(key, signature, signedBytes, hashAlgorithm, pss, hashAlgorithm, saltLength, false);
            if(!valid)
                throw new VerifyException(196, "Signature is not valid!");
            result.signer = cert;
            Log(logger, 2, "VERIFY", "Matched SignerInfo index: " + index);
            return result;
        }
        catch(Exception exception)
        {
            if(exception instanceof CodedException)
            {
                CodedException codedException = (CodedException)exception;
                throw new VerifyException(codedException, codedException.getCode(), codedException.getMessage());
            } else
            {
                throw new VerifyException(exception, 196, CodedException.describe(exception));
            }
        }
    }

    /**
     * Turns each embedded certificate choice into a Cert. An extended certificate contributes its
     * inner certificate, and an empty choice only warns the listener, so result indexes can differ
     * from the message's.
     */
    private Vector extractCertificates(SignedData content)
    {
        Vector vector = new Vector();
        for(int i = 0; i < content.certificates.size(); i++)
        {
            CertChoice choice = content.certificates.get(i);
            if(choice.certificate != null)
                vector.add(new Cert(choice.certificate.getEncoded()));
            else
            if(choice.extendedCertificate != null)
                vector.add(new Cert(choice.extendedCertificate.info.certificate.getEncoded()));
            else
            if(listener != null)
                listener.warning(196, "Signed content contained an empty certificate.");
        }

        return vector;
    }

    /**
     * Returns the first candidate whose normalized issuer and serial match, or whose subject key
     * identifier equals a non-empty keyId. Null or empty candidates give null. With useStore, a
     * failed search falls back to the first entry whose store filter is *. Only a store failure
     * writes errors[0].
     */
    private Cert findMatchingCertificate(String issuer, String serial, byte keyId[], Vector candidates, boolean useStore, LogSink logSink, CodedException errors[])
    {
        Cert match = null;
        if(candidates == null || candidates.size() == 0)
            return null;
        String normalizedIssuer = CertUtil.normalizeDn(issuer);
        for(int i = 0; i < candidates.size(); i++)
        {
            Cert candidate = (Cert) candidates.get(i);
            if(logSink != null && logSink.getLevel() >= 2 && logSink.isEnabled())
            {
                TextBuilder text = new TextBuilder();
                text.format("SignerCert issuer: %s, serialNumber: %s\r\n", CertUtil.normalizeDn(candidate.getIssuer()), candidate.getSerialNumber());
                text.appendFormat("SignerInfo issuer: %s, serialNumber: %s", CertUtil.normalizeDn(normalizedIssuer), serial);
                Log(logSink, 2, "VERIFY", text.getText());
            }
            String candidateSerial = candidate.getSerialNumber();
            // Odd-length hex serials get a leading zero so both sides describe whole bytes; ABC
            // becomes 0ABC before normalizeHex and serialsEqual compare them.
            if(candidateSerial.length() % 2 == 1)
                candidateSerial = "0" + candidateSerial;
            if(candidate != null)
            {
                if(CertUtil.normalizeDn(candidate.getIssuer()).equals(normalizedIssuer) && CertUtil.serialsEqual(Conv.normalizeHex(serial), Conv.normalizeHex(candidateSerial)))
                {
                    match = candidate;
                    break;
                }
                if(keyId != null && keyId.length > 0 && bytesEqual(candidate.getSubjectKeyId(), keyId))
                {
                    match = candidate;
                    break;
                }
            }
        }

        if(useStore)
        {
            if(match == null)
            {
                // A "*" entry stands for a certificate store searched by issuer and serial number
                for(int j = 0; j < candidates.size(); j++)
                {
                    Cert storeEntry = (Cert) candidates.get(j);
                    // The store entry is loaded in place and returned. Only the first * entry is
                    // tried; if loading throws, errors[0] is set and null is returned.
                    if(storeEntry != null && storeEntry.getStoreFilter().equals("*"))
                    {
                        try
                        {
                            storeEntry.loadFromStore(normalizedIssuer, serial);
                            match = storeEntry;
                        }
                        catch(Exception exception)
                        {
                            errors[0] = new VerifyException(201, "The certificate was not found in the specified store. The expected certificate's serial number is: " + serial + ".");
                        }
                        return match;
                    }
                }

            }
            return match;
        } else
        {
            return match;
        }
    }

    /**
     * Reads consecutive DER elements from the attribute value and collects each element's first
     * OID as an algorithm name. Duplicates are dropped and the rest are joined with commas, so
     * names a, b, a give a,b. Empty input gives an empty string.
     */
    private static String collectCapabilities(byte data[])
    {
        Vector names = new Vector();
        while(data.length > 0) 
        {
            DerReader reader = new DerReader(data);
            reader.readHeader();
            // Parsing stops at the first element whose tag lacks bit 0x10 or whose declared length
            // runs past the remaining bytes, keeping the names found so far.
            if((reader.getTag() & 0x10) != 16)
                break;
            if(reader.getHeaderLength() + reader.getContentLength() > data.length)
                break;
            byte element[] = new byte[reader.getHeaderLength() + reader.getContentLength()];
            byte rest[] = new byte[data.length - element.length];
            System.arraycopy(data, 0, element, 0, element.length);
            System.arraycopy(data, element.length, rest, 0, rest.length);
            data = rest;
            DerReader elementReader = new DerReader(element);
            elementReader.enterConstructed();
            String name = CertUtil.algorithmName(elementReader.readOid());
            boolean found = false;
            for(int i = 0; i < names.size(); i++)
                if(((String)names.get(i)).equals(name))
                {
                    found = true;
                    break;
                }

            if(!found)
                names.add(name);
        }
        String joined = "";
        for(int j = 0; j < names.size(); j++)
            if(j == 0)
                joined = joined + (String)names.get(j);
            else
                joined = joined + "," + (String)names.get(j);

        return joined;
    }

    /**
     * Receives encapsulated content from the parser. Chunks collect in the 64 KiB contentBuffer
     * until adding one would reach its size; then the buffered bytes plus the chunk are hashed and
     * written without the last-chunk flag. Example: 65000 buffered and 600 incoming writes 65600
     * bytes and empties the buffer. The held-back tail is written by finishVerification with the
     * flag set.
     */
    @Override
    public void onContent(byte data[], int offset, int length)
    {
        if(bufferLength + length >= contentBuffer.length)
        {
            byte combined[] = new byte[bufferLength + length];
            System.arraycopy(contentBuffer, 0, combined, 0, bufferLength);
            System.arraycopy(data, offset, combined, bufferLength, length);
            updateDigests(combined, 0, combined.length);
            if(logger != null && logger.getLevel() >= 3)
                Log(logger, 3, "VERIFY", "Encapsulated content : " + Conv.toHex(combined));
            sink.write(combined, 0, combined.length, false);
            bufferLength = 0;
        } else
        {
            System.arraycopy(data, offset, contentBuffer, bufferLength, length);
            bufferLength += length;
        }
    }

    /**
     * Scans every Content-Type header and parses the parameters after its first semicolon. The
     * first non-empty micalg and boundary found are kept, and the scan stops once both are set.
     * Example: multipart/signed; micalg=sha-256; boundary=xyz yields sha-256 and xyz.
     */
    private void parseContentType(String mimeHeaders, String micalg[], String boundary[])
        throws CodedException
    {
        boundary[0] = "";
        micalg[0] = "";
        Vector headers = new Vector();
        MimeParser.parseHeaders(headers, mimeHeaders);
        for(int i = 0; i < headers.size(); i++)
        {
            MimeHeader header = (MimeHeader)headers.elementAt(i);
            if(!header.hasName("Content-Type"))
                continue;
            if(micalg[0].length() <= 0 || boundary[0].length() <= 0)
            {
                String value = header.getValue();
                int j = value.indexOf(';');
                if(j > 0)
                {
                    Vector params = HeaderParams.parse(value.substring(j + 1).trim());
                    if(micalg[0].length() <= 0)
                        micalg[0] = HeaderParams.getValue(params, "micalg");
                    if(boundary[0].length() <= 0)
                        boundary[0] = HeaderParams.getValue(params, "boundary");
                }
            }
            if(micalg[0].length() > 0 && boundary[0].length() > 0)
                return;
        }

    }

    /**
     * Two nulls compare equal, one null never does, and otherwise lengths and every byte must
     * match.
     */
    public static boolean bytesEqual(byte first[], byte second[])
    {
        if(first == null && second == null)
            return true;
        if(first == null || second == null)
            return false;
        if(first.length != second.length)
            return false;
        for(int i = 0; i < first.length; i++)
            if(first[i] != second[i])
                return false;

        return true;
    }

    /**
     * Maps the digest OID to a name and hashes in one shot; used for the signed attributes, not
     * the streamed content.
     */
    private static byte[] computeDigest(byte data[], String oid)
        throws CodedException
    {
        try
        {
            return Hashing.hash(AlgorithmNames.digestName(oid), data);
        }
        catch(CryptoException cryptoException)
        {
            throw new CodedException(cryptoException);
        }
    }

    /**
     * Example: DER data containing a length byte 0x82 reads as -126 in Java, which is below 43, so
     * the bytes are returned as a copy without Base64 decoding. Only the first 5000 bytes are
     * inspected.
     */
    private static byte[] decodeContent(byte data[])
        throws CodedException
    {
        // Anything outside the Base64 character range within the first 5000 bytes means binary DER
        int i = 5000;
        if(data.length < 5000)
            i = data.length;
        for(int j = 0; j < i; j++)
            if(data[j] < 43 && data[j] != 32 && data[j] != 13 && data[j] != 10 && data[j] != 9 || data[j] > 122)
                return Conv.duplicate(data);

        return Conv.decodeBase64(data);
    }

    private void updateDigests(byte data[])
    {
        updateDigests(data, 0, data.length);
    }

    /**
     * Feeds the same bytes to every digest that was created, so each holds the hash of the full
     * signed stream. Any failure becomes code 220.
     */
    private void updateDigests(byte data[], int offset, int length)
    {
        try
        {
            if(md5Digest != null)
                md5Digest.update(data, offset, length, data, 0);
            if(sha1Digest != null)
                sha1Digest.update(data, offset, length, data, 0);
            if(sha256Digest != null)
                sha256Digest.update(data, offset, length, data, 0);
            if(sha384Digest != null)
                sha384Digest.update(data, offset, length, data, 0);
            if(sha512Digest != null)
                sha512Digest.update(data, offset, length, data, 0);
            if(sha224Digest != null)
                sha224Digest.update(data, offset, length, data, 0);
        }
        catch(Exception exception)
        {
            throw new CodedException(220, "Unable to calculate message digest.");
        }
    }

    /**
     * Finishing the digest with no further input ends it, so each digest can be read only once; a
     * digest that was never created yields null.
     */
    private byte[] computeDigestOf(Digest digest)
    {
        if(digest == null)
            return null;
        try
        {
            digest.finish(new byte[0], 0, 0);
        }
        catch(Exception exception)
        {
            throw new CodedException(220, "Unable to calculate message digest.");
        }
        return CryptoProvider.digestValue(digest);
    }

    /**
     * Converts bare LF to CRLF, then collapses the CR CR LF that the first step makes from
     * existing CRLF. Example: a CR LF b LF becomes a CR LF b CR LF. Null or empty input is
     * returned as is.
     */
    private static byte[] canonicalizeLineBreaks(byte data[])
    {
        if(data != null && data.length > 0)
        {
            ByteBuilder builder = new ByteBuilder();
            builder.append(data);
            builder.replaceAll(Consts.LF, Consts.CRLF);
            builder.replaceAll(new byte[] {
                13, 13, 10
            }, Consts.CRLF);
            data = builder.toByteArray();
        }
        return data;
    }

    /**
     * Drops the message when there is no sink, the sink is disabled or its level is below the
     * message's level; every log call in this class goes through here.
     */
    private static void Log(LogSink logSink, int level, String tag, String message)
    {
        if(logSink == null || logSink.getLevel() < level || !logSink.isEnabled())
        {
            return;
        } else
        {
            logSink.log(level, message, tag);
            return;
        }
    }

    private ContentSink sink;
    private SignedDataParser parser;
    /**
     * Opaque-mode bytes the parser has not consumed yet; they go in front of the next chunk.
     */
    private byte pending[];
    private byte contentHash[];
    private byte signatureBytes[];
    /**
     * Two hyphens plus the boundary; empty means opaque mode, and its length is used as the tail
     * kept back while searching.
     */
    private byte boundaryMarker[];
    private Cert signer;
    /**
     * Caller-supplied certificates searched first, possibly containing a * store entry.
     */
    private Vector signerCerts;
    /**
     * Certificates embedded in the current SignedData, set by verifyAllSigners before any signer
     * is checked.
     */
    private Vector certificates;
    /**
     * Running digests of the signed content; each is null unless the constructor created it, and
     * each is finished only by computeDigestOf.
     */
    private Digest md5Digest;
    private Digest sha1Digest;
    private Digest sha256Digest;
    private Digest sha384Digest;
    private Digest sha512Digest;
    private Digest sha224Digest;
    /**
     * Multipart-mode working buffer shared by all states between calls.
     */
    private ByteBuilder buffer;
    /**
     * Multipart progress: 0 is the preamble, 1 the signed part's headers, 2 its body, 3 the
     * signature part's headers, 4 collecting the signature, and 5 done.
     */
    private int state;
    private Vector extraCerts;
    /**
     * True until the opaque path has made its one Base64 detection decision.
     */
    private boolean firstChunk;
    private Base64Decoder decoder;
    private PemFilter pemReader;
    /**
     * Number of valid bytes at the start of contentBuffer.
     */
    private int bufferLength;
    private byte contentBuffer[];
    private String hashName;
    private String capabilities;
    private String signingTime;
    private boolean base64Encoded;
    private boolean requirePss;
    private boolean validateOnly;
    private boolean checkChain;
    private String encryptionAlgorithm;
    private VerifyListener listener;
    private InputStream detachedContent;
    private LogSink logger;
}
