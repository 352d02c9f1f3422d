/*
 * ASN.1 GeneralizedTime holding an Instant, encoded and decoded as UTC text down to the second. A
 * decode failure leaves valid false and the offset unchanged. A success stores the Instant and
 * returns the offset past the element.
 */
package IxroLia;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * A KerberosTime: GeneralizedTime (tag 0x18) "yyyyMMddHHmmssZ" in UTC, whole seconds.
 */
public class KerberosTimeElement extends Asn1Element {

  /**
   * The formatter needs the UTC zone to format an Instant. The 'Z' is a literal, so the text must
   * end with Z.
   */
  private static final DateTimeFormatter FORMAT =
      DateTimeFormatter.ofPattern("yyyyMMddHHmmss'Z'").withZone(ZoneOffset.UTC);

  public Instant value = Instant.EPOCH;

  public KerberosTimeElement() {
    this.tag = 0x18;
  }

  @Override
  public void encodeTo(EncodeBuffer buff) throws KerberosException {
    // The pattern has no fraction, so sub-second parts of the value are dropped when encoding.
    writeElement(buff, tag, FORMAT.format(value).getBytes(StandardCharsets.US_ASCII));
  }

  @Override
  public int decode(byte[] data, int offset) {
    valid = false;
    int start = readHeader(data, offset, tag);
    if (start < 0)
      return offset;
    try {
      // Malformed text, or a content length beyond the array, throws here and lands in the catch.
      value = Instant.from(FORMAT.parse(new String(data, start, contentLength, StandardCharsets.US_ASCII)));
    } catch (RuntimeException e) {
      return offset;
    }
    valid = true;
    return start + contentLength;
  }
}
