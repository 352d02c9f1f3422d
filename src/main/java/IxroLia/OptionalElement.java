/*
 * Reads and writes an explicitly tagged field whose inner element is stored undecoded.
 */
package IxroLia;

import java.util.Arrays;

/**
 * An optional field under an explicit context tag whose inner element is kept as its raw DER
 * bytes.
 */
public class OptionalElement extends Asn1Element {

  /**
   * The inner element, tag and length included.
   */
  public byte[] value = new byte[0];

  @Override
  public void encodeTo(EncodeBuffer buff) throws KerberosException {
    writeElement(buff, tag, value);
  }

  @Override
  public int decode(byte[] data, int offset) {
    // Cleared first, so a failed read leaves the field marked as absent.
    valid = false;
    int start = readHeader(data, offset, tag);
    if (start < 0)
      return offset;
    value = Arrays.copyOfRange(data, start, start + contentLength);
    valid = true;
    return start + contentLength;
  }
}
