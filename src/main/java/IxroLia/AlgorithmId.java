/*
 * Decodes an AlgorithmIdentifier SEQUENCE, choosing the type of the parameters from the OID and
 * the next tag before decoding them.
 */
package IxroLia;

/**
 * An AlgorithmIdentifier: the algorithm's OID and its parameters (PssParameters for RSASSA-PSS,
 * an ObjectId for a named EC curve, else the element as read; not present when absent).
 */
public class AlgorithmId extends AsnObject
{
	public ObjectId algorithm = new ObjectId();
	public AsnObject parameters = new AsnObject();

	/** An identifier of the given algorithm without parameters, as a default value. */
	static AlgorithmId of(String oid)
	{
		AlgorithmId id = new AlgorithmId();
		id.algorithm.oid = oid;
		return id;
	}

	@Override
	protected void decodeContent()
	{
		DerReader reader = new DerReader(value);
		algorithm.decode(reader.readElement());
		// The RSASSA-PSS OID has structured parameters. Otherwise a next tag of 0x06 (OBJECT
		// IDENTIFIER) means a named curve, and anything else stays a plain AsnObject.
		if (algorithm.oid.equals("1.2.840.113549.1.1.10"))
			parameters = new PssParameters();
		else
		if (reader.peekTag() == 0x06)
			parameters = new ObjectId();
		// With no second element the parameters stay undecoded, so their isPresent() reports
		// false.
		if (reader.hasMore())
			parameters.decode(reader.readElement());
	}
}
