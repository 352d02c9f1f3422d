/*
 * ASN.1 BIT STRING of 32 KDC option flags. Encoding writes a zero unused-bits byte followed by the
 * flags, most significant byte first. Decoding requires exactly that five-byte layout and rebuilds
 * the int.
 */
package IxroLia;

/**
 * The KDC options flags of RFC 4120, a 32-bit BIT STRING. Bit 0 is the top bit, so forwardable
 * (bit 1) is 0x40000000.
 */
public class KdcOptions extends Asn1Element {

  public static final int FORWARDABLE = 0x40000000;

  public int flags;

  public KdcOptions() {
    this.tag = 0x03;
  }

  @Override
  public void encodeTo(EncodeBuffer buff) throws KerberosException {
    // content[0] remains 0, the count of unused bits. Bytes 1 to 4 hold the flags big-endian, so
    // FORWARDABLE gives 00 40 00 00 00.
    byte[] content = new byte[5];
    for (int i = 0; i < 4; i++)
      content[1 + i] = (byte) (flags >>> (24 - 8 * i));
    writeElement(buff, tag, content);
  }

  @Override
  public int decode(byte[] data, int offset) {
    valid = false;
    int start = readHeader(data, offset, tag);
    // Any content other than 5 bytes leaves valid false and the offset unchanged. The first byte
    // is skipped, not checked.
    if (start < 0 || contentLength != 5)
      return offset;
    flags = 0;
    for (int i = 0; i < 4; i++)
      flags = (flags << 8) | (data[start + 1 + i] & 0xff);
    valid = true;
    return start + contentLength;
  }
}
