/*
 * Decodes an IssuerAndSerialNumber from this object's DER content. The first element becomes the
 * issuer Name, and the second becomes the serial number.
 */
package IxroLia;

/**
 * The IssuerAndSerialNumber that names a signer's certificate; empty when the signer is named by
 * its key id.
 */
public class IssuerAndSerial extends AsnObject
{
	public Name issuer = new Name();
	public AsnObject serialNumber = new AsnObject();

	@Override
	protected void decodeContent()
	{
		// The elements are read in order, so the issuer must precede the serial in the content.
		DerReader reader = new DerReader(value);
		issuer.decode(reader.readElement());
		serialNumber.decode(reader.readElement());
	}
}
