/*
 * Decodes the two times in order, notBefore then notAfter, from the content of the validity
 * sequence.
 */
package IxroLia;

/**
 * The validity period of a certificate.
 */
public class Validity extends AsnObject
{
	public AsnTime notBefore = new AsnTime();
	public AsnTime notAfter = new AsnTime();

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		notBefore.decode(reader.readElement());
		notAfter.decode(reader.readElement());
	}
}
