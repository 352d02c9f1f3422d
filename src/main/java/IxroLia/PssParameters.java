/*
 * Decodes RSASSA-PSS parameters starting from the defaults, so any field left out of the encoding
 * keeps its default.
 */
package IxroLia;

/**
 * RSASSA-PSS-params (RFC 8017): hash [0], mask generation [1] and salt length [2], with their
 * defaults SHA-1, MGF1 with SHA-1 and 20.
 */
public class PssParameters extends AsnObject
{
	public AlgorithmId hashAlgorithm = AlgorithmId.of("1.3.14.3.2.26");
	public MaskGenAlgorithm maskGenAlgorithm = new MaskGenAlgorithm();
	public AsnInteger saltLength = new AsnInteger();

	public PssParameters()
	{
		saltLength.value = 20;
	}

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		while (reader.hasMore())
		{
			int tag = reader.peekTag();
			// Each field is explicitly tagged, so its wrapper is decoded first and the field is
			// then decoded from the wrapper's content.
			AsnObject explicit = new AsnObject();
			explicit.decode(reader.readElement());
			// Elements with unknown tags are read and skipped.
			if (tag == 0xa0)
				hashAlgorithm.decode(explicit.value);
			else
			if (tag == 0xa1)
				maskGenAlgorithm.decode(explicit.value);
			else
			if (tag == 0xa2)
				saltLength.decode(explicit.value);
		}
	}
}
