/*
 * Decodes the algorithm and key of a SubjectPublicKeyInfo, and replaces the raw key with a parsed
 * RsaKey when the algorithm is RSA or RSASSA-PSS.
 */
package IxroLia;

import java.util.Arrays;

/**
 * A SubjectPublicKeyInfo. publicKey is an RsaKey for RSA keys, else the BIT STRING, whose value
 * holds the unused-bits octet and the key (an EC point).
 */
public class PublicKeyInfo extends AsnObject
{
	public AlgorithmId algorithm = new AlgorithmId();
	public AsnObject publicKey = new AsnObject();

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		algorithm.decode(reader.readElement());
		publicKey.decode(reader.readElement());
		String oid = algorithm.algorithm.oid;
		if (oid.equals("1.2.840.113549.1.1.1") || oid.equals("1.2.840.113549.1.1.10"))
		{
			RsaKey key = new RsaKey();
			// Byte 0 of the BIT STRING is the unused-bits count, so the key encoding starts at
			// byte 1.
			key.decode(Arrays.copyOfRange(publicKey.value, 1, publicKey.value.length));
			publicKey = key;
		}
	}
}
