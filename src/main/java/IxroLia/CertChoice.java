/*
 * Decodes one certificate entry by its outer tag. A SEQUENCE (0x30) becomes a CertStructure and
 * context tag [0] (0xa0) an ExtendedCert, each decoded from the whole element. Any other tag
 * leaves both fields null.
 */
package IxroLia;

/**
 * One entry of the certificates of a SignedData: a certificate, an (obsolete) extended
 * certificate, or another kind, for which both fields are null.
 */
public class CertChoice extends AsnObject
{
	public CertStructure certificate;
	public ExtendedCert extendedCertificate;

	@Override
	protected void decodeContent()
	{
		if (tag == 0x30)
		{
			certificate = new CertStructure();
			certificate.decode(getEncoded());
		}
		else
		if (tag == 0xa0)
		{
			extendedCertificate = new ExtendedCert();
			extendedCertificate.decode(getEncoded());
		}
	}
}
