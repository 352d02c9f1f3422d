/*
 * Decodes a PKCS#6 extended certificate by reading the three elements of its content in order,
 * each into its own member object.
 */
package IxroLia;

/**
 * A PKCS#6 ExtendedCertificate: its info, signature algorithm and signature.
 */
public class ExtendedCert extends AsnObject
{
	public ExtendedCertInfo info = new ExtendedCertInfo();
	public AlgorithmId signatureAlgorithm = new AlgorithmId();
	public AsnObject signature = new AsnObject();

	@Override
	protected void decodeContent()
	{
		// Each readElement takes the next element, so the reads must follow the field order of the
		// SEQUENCE.
		DerReader reader = new DerReader(value);
		info.decode(reader.readElement());
		signatureAlgorithm.decode(reader.readElement());
		signature.decode(reader.readElement());
	}
}
