/*
 * Encodes a string as one GeneralString element in UTF-8, and decodes it back.
 */
package IxroLia;

import java.nio.charset.StandardCharsets;

/**
 * A Kerberos realm, a GeneralString (tag 0x1B).
 */
public class RealmElement extends Asn1Element {

  public String value = "";

  public RealmElement() {
    this.tag = 0x1b;
  }

  @Override
  public void encodeTo(EncodeBuffer buff) throws KerberosException {
    writeElement(buff, tag, value.getBytes(StandardCharsets.UTF_8));
  }

  @Override
  public int decode(byte[] data, int offset) {
    valid = false;
    int start = readHeader(data, offset, tag);
    // On a wrong tag or a bad header, the offset comes back unchanged with valid false, and value
    // keeps its old content.
    if (start < 0)
      return offset;
    value = new String(data, start, contentLength, StandardCharsets.UTF_8);
    valid = true;
    return start + contentLength;
  }
}
