package IxroLia;

/**
 * Kerberos request body, encoded as a sequence.
 */

class KerberosRequestBody  extends Asn1Sequence {
  /**
   * The KDC options, with context tag 160.
   */
  TaggedElement kdcOptions = new TaggedElement(160);

  RealmElement realm = new RealmElement();

  PrincipalNameElement principalName = new PrincipalNameElement();

  KerberosTimeElement from = new KerberosTimeElement();

  IntegerElement nonce = new IntegerElement();

  KerberosTimeElement till = new KerberosTimeElement();

  EncryptionTypeList encryptionTypes = new EncryptionTypeList();

  /**
   * The optional element with context tag 161.
   */
  OptionalElement field161 = new OptionalElement();

  /**
   * The optional element with context tag 162.
   */
  OptionalElement field162 = new OptionalElement();

  /**
   * The optional element with context tag 163.
   */
  OptionalElement field163 = new OptionalElement();

  /**
   * Whether context 161 was checked for
   */
  private boolean seen161 = false;

  /**
   * Whether context 162 was checked for
   */
  private boolean seen162 = false;

  /**
   * Whether context 163 was checked for
   */
  private boolean seen163 = false;

  /**
   * Constructor.
   */
  public KerberosRequestBody() {
    // 0x30 is the DER tag for a constructed SEQUENCE. 160 to 163 are context tags [0] to [3] (0xA0
    // to 0xA3).
    this.tag = 0x30;
    field161.setTag(161);
    field162.setTag(162);
    field163.setTag(163);
    // Optional fields stay absent until set by the caller or found while decoding.
    field161.setPresent(false);
    field162.setPresent(false);
    field163.setPresent(false);
    kdcOptions.value = new KdcOptions();
  }

  /**
   * Encode this object.
   * 
   * @param buff The buffer.
   */
  @Override
  public void encodeTo(EncodeBuffer buff) throws KerberosException {
    // Fields are collected in a scratch buffer and written to buff in one call at the end.
    EncodeBuffer buff2 = new EncodeBuffer();
    if (kdcOptions.present)
      kdcOptions.encodeTo(buff2);
    realm.encodeTo(buff2);
    principalName.encodeTo(buff2);
    from.encodeTo(buff2);
    nonce.encodeTo(buff2);
    till.encodeTo(buff2);
    encryptionTypes.encodeTo(buff2);

    if (field161.isPresent()) {
      // The tag is reset before encoding so a changed tag on the field cannot leak into the
      // output.
      field161.setTag(161);
      field161.encodeTo(buff2);
    }

    if (field162.isPresent()) {
      field162.setTag(162);
      field162.encodeTo(buff2);
    }

    if (field163.isPresent()) {
      field163.setTag(163);
      field163.encodeTo(buff2);
    }

    buff2.writeHeader(tag);

    buff.write(buff2.toByteArray());
  }

  /**
   * Decode this object.
   * 
   * @param data The data.
   * @param offset The offset.
   */
  @Override
  protected int decodeFrom(byte[] data, int offset) {
    // With no data left, nothing is decoded and offset is returned unchanged.
    if (offset >= data.length)
      return offset;
    // Each decode starts with the optional fields absent and not yet checked for.
    seen161 = seen162 = seen163 = false;
    field161.setPresent(false);
    field162.setPresent(false);
    field163.setPresent(false);
    if (peekTag(data, offset) == 0xa0)
      offset = kdcOptions.decode(data, offset);
    else
      kdcOptions.setPresent(false);
    // Decoding stops at the first invalid fixed field and returns the offset reached so far,
    // skipping checkEnd.
    offset = realm.decode(data, offset);
    if (!realm.valid)
      return offset;
    offset = principalName.decode(data, offset);
    if (!principalName.valid)
      return offset;
    offset = from.decode(data, offset);
    if (!from.valid)
      return offset;
    offset = nonce.decode(data, offset);
    if (!nonce.valid)
      return offset;
    offset = till.decode(data, offset);
    if (!till.valid)
      return offset;
    offset = encryptionTypes.decode(data, offset);
    if (!encryptionTypes.valid)
      return offset;

    // Tag 161.
    if (!seen161) {
      // Data ending before an optional tag returns without checkEnd.
      if (offset >= data.length)
        return offset;
      decodeTag161(data, offset);
    }

    if (field161.isPresent())
      offset = field161.decode(data, offset);

    // Tag 162.
    if (!seen162) {
      if (offset >= data.length)
        return offset;
      decodeTag162(data, offset);
    }

    if (field162.isPresent())
      offset = field162.decode(data, offset);

    // Tag 163.
    if (!seen163) {
      if (offset >= data.length)
        return offset;
      decodeTag163(data, offset);
    }

    if (field163.isPresent())
      offset = field163.decode(data, offset);

    // Verify all taken up space.
    return checkEnd(data, offset);
  }

  /**
   * Decode the 161. as needed.
   * 
   * @param data The raw data.
   * @param offset Where to start.
   *
   */
  private void decodeTag161(byte[] data, int offset) {
    // This only ever marks the field present and never clears it.
    if (peekTag(data, offset) == 161)
      field161.setPresent(true);
    seen161 = true;
  }

  /**
   * Decode the 162. as needed.
   * 
   * @param data The raw data.
   * @param offset Where to start.
   */
  private void decodeTag162(byte[] data, int offset) {
    if (peekTag(data, offset) == 162)
      field162.setPresent(true);
    seen162 = true;
  }

  /**
   * Decode the 163. as needed.
   * 
   * @param data The raw data.
   * @param offset Where to start.
   */
  private void decodeTag163(byte[] data, int offset) {
    if (peekTag(data, offset) == 163)
      field163.setPresent(true);
    seen163 = true;
  }
}
