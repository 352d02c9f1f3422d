/*
 * Decodes the info part of an extended certificate: version, certificate and unauthenticated
 * attributes, read in sequence order.
 */
package IxroLia;

/**
 * The ExtendedCertificateInfo of an ExtendedCert: version, certificate and attributes.
 */
public class ExtendedCertInfo extends AsnObject
{
	public AsnInteger version = new AsnInteger();
	public CertStructure certificate = new CertStructure();
	public AsnObject unauthAttrs = new AsnObject();

	@Override
	protected void decodeContent()
	{
		// Each readElement takes the next element, so the three decodes must stay in this order.
		DerReader reader = new DerReader(value);
		version.decode(reader.readElement());
		certificate.decode(reader.readElement());
		unauthAttrs.decode(reader.readElement());
	}
}
