/*
 * Decodes an octet string, leaving a primitive one's bytes as read.
 */
package IxroLia;

import java.io.ByteArrayOutputStream;

/**
 * An OCTET STRING; the pieces of a constructed (BER) one are joined in value.
 */
public class OctetString extends AsnObject
{
	@Override
	protected void decodeContent()
	{
		// Bit 0x20 of the tag marks a constructed encoding; each piece is decoded recursively, so
		// nested constructed pieces are also flattened.
		if ((tag & 0x20) == 0)
			return;
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		DerReader reader = new DerReader(value);
		while (reader.hasMore())
		{
			OctetString piece = new OctetString();
			piece.decode(reader.readElement());
			joined.writeBytes(piece.value);
		}
		value = joined.toByteArray();
	}
}
