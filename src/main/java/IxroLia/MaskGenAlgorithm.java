/*
 * Decodes MGF1 parameters: the function's own identifier is skipped, and the optional hash
 * identifier replaces the default.
 */
package IxroLia;

/**
 * The mask generation function of RSASSA-PSS (MGF1) with the hash it uses (default SHA-1).
 */
public class MaskGenAlgorithm extends AsnObject
{
	public AlgorithmId hashAlgorithm = AlgorithmId.of("1.3.14.3.2.26");

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		reader.readElement();
		// When no hash element follows, the default hashAlgorithm stays.
		if (reader.hasMore())
			hashAlgorithm.decode(reader.readElement());
	}
}
