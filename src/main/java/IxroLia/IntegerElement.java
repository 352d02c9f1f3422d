/*
 * ASN.1 INTEGER holding a long. Encoding writes the minimal two's complement bytes. Decoding
 * accepts 1 to 8 content bytes, sets valid, and returns the offset past the element.
 */
package IxroLia;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * An INTEGER (tag 0x02) in the fewest two's complement bytes.
 */
public class IntegerElement extends Asn1Element {

  public long value;

  public IntegerElement() {
    this.tag = 0x02;
  }

  @Override
  public void encodeTo(EncodeBuffer buff) throws KerberosException {
    // toByteArray gives the shortest signed form. For example, 127 gives 7f, 128 gives 00 80, and
    // -1 gives ff.
    writeElement(buff, tag, BigInteger.valueOf(value).toByteArray());
  }

  @Override
  public int decode(byte[] data, int offset) {
    valid = false;
    int start = readHeader(data, offset, tag);
    // More than 8 bytes would not fit in a long. On any rejection valid stays false and the offset
    // is returned unchanged.
    if (start < 0 || contentLength < 1 || contentLength > 8)
      return offset;
    value = new BigInteger(Arrays.copyOfRange(data, start, start + contentLength)).longValue();
    valid = true;
    return start + contentLength;
  }
}
