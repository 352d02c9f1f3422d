/*
 * Decodes the signed body of an X.509 certificate in field order: an optional version, then the
 * fixed fields, then any tagged optional fields in whatever order they appear.
 */
package IxroLia;

/**
 * The signed part of an X.509 certificate. Without a version element, version holds 0 (v1);
 * the optional unique ids and extensions are not present when absent.
 */
public class TbsCertificate extends AsnObject
{
	public ExplicitTag version = new ExplicitTag();
	public AsnObject serialNumber = new AsnObject();
	public Name issuer = new Name();
	public Validity validity = new Validity();
	public Name subject = new Name();
	public PublicKeyInfo publicKeyInfo = new PublicKeyInfo();
	public AsnObject issuerUniqueId = new AsnObject();
	public AsnObject subjectUniqueId = new AsnObject();
	public AsnObject extensions = new AsnObject();

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		// 0xa0 is the explicit [0] tag of the version; without it, version keeps its default.
		if (reader.peekTag() == 0xa0)
			version.decode(reader.readElement());
		serialNumber.decode(reader.readElement());
		// Skips the signature algorithm identifier, which this class does not keep.
		reader.readElement();
		issuer.decode(reader.readElement());
		validity.decode(reader.readElement());
		subject.decode(reader.readElement());
		publicKeyInfo.decode(reader.readElement());
		while (reader.hasMore())
		{
			int tag = reader.peekTag();
			// The element is read before the tag test, so an unknown tag is still consumed and the
			// loop advances.
			byte[] element = reader.readElement();
			if (tag == 0x81)
				issuerUniqueId.decode(element);
			else
			if (tag == 0x82)
				subjectUniqueId.decode(element);
			else
			if (tag == 0xa3)
				extensions.decode(element);
		}
	}
}
