/*
 * Decodes a certificate SEQUENCE by reading its three elements from the content in order. The
 * order matters, since each readElement advances the shared reader.
 */
package IxroLia;

/**
 * An X.509 Certificate: the signed part, the issuer's signature algorithm and the signature.
 */
public class CertStructure extends AsnObject
{
	public TbsCertificate tbsCertificate = new TbsCertificate();
	public AlgorithmId signatureAlgorithm = new AlgorithmId();
	public AsnObject signature = new AsnObject();

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		tbsCertificate.decode(reader.readElement());
		signatureAlgorithm.decode(reader.readElement());
		signature.decode(reader.readElement());
	}
}
