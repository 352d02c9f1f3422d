/*
 * Decodes a CMS SignerInfo in field order. The next tag chooses between the two signer identifiers
 * and tells whether each optional attribute set is present.
 */
package IxroLia;

/**
 * A CMS SignerInfo. The signer is named by issuerAndSerial or by subjectKeyId; the other one is
 * empty. signedAttrs and unsignedAttrs are not present when absent.
 */
public class SignerInfo extends AsnObject
{
	public AsnInteger version = new AsnInteger();
	public IssuerAndSerial issuerAndSerial = new IssuerAndSerial();
	public OctetString subjectKeyId = new OctetString();
	public AlgorithmId digestAlgorithm = new AlgorithmId();
	public AttributeSet signedAttrs = new AttributeSet();
	public AlgorithmId signatureAlgorithm = new AlgorithmId();
	public OctetString signature = new OctetString();
	public AsnObject unsignedAttrs = new AsnObject();

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		version.decode(reader.readElement());
		// A SEQUENCE tag means issuer and serial number; any other tag is read as the subject key
		// identifier.
		if (reader.peekTag() == 0x30)
			issuerAndSerial.decode(reader.readElement());
		else
			subjectKeyId.decode(reader.readElement());
		digestAlgorithm.decode(reader.readElement());
		// [0] marks signed attributes and [1] unsigned ones; when one is absent, its field keeps
		// its empty object.
		if (reader.peekTag() == 0xa0)
			signedAttrs.decode(reader.readElement());
		signatureAlgorithm.decode(reader.readElement());
		signature.decode(reader.readElement());
		if (reader.peekTag() == 0xa1)
			unsignedAttrs.decode(reader.readElement());
	}
}
