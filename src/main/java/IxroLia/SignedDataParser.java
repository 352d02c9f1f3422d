/*
 * Walks a CMS ContentInfo as a state machine over the bytes it is given, keeping a stack of open
 * elements (kinds and ends). The stack follows the path ContentInfo, [0], SignedData, encapsulated
 * content, [0] eContent, OCTET STRING. Elements on that path are entered by their header alone,
 * and the eContent octets go to the handler in pieces. Every other element is copied whole into
 * the ContentInfo or the SignedData.
 */
package IxroLia;

import java.util.Arrays;

/**
 * Parses a CMS ContentInfo with SignedData (DER or BER, definite or indefinite lengths) from
 * input given in pieces. The encapsulated content is handed to the ContentHandler as it arrives,
 * also when it is split into a constructed OCTET STRING; the other parts are read whole.
 */
public class SignedDataParser
{
	private static final int ROOT = 0;
	private static final int CONTENT_INFO = 1;
	private static final int EXPLICIT_CONTENT = 2;
	private static final int SIGNED_DATA = 3;
	private static final int ENCAP_CONTENT = 4;
	private static final int ECONTENT = 5;
	private static final int OCTETS = 6;

	public boolean complete;
	public ContentInfo contentInfo = new ContentInfo();
	private ContentHandler handler;
	private SignedData signedData;
	/** Stream position of the next byte given to parse. */
	private long position;
	private long octetsLeft;
	private int depth;
	private int[] kinds = new int[32];
	/** End position of each open element, or -1 for an indefinite length. */
	private long[] ends = new long[32];

	public SignedDataParser(ContentHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Parses what it can of data from offset on.
	 *
	 * @return The number of bytes consumed; the caller gives the rest again with the next data.
	 */
	public int parse(byte[] data, int offset)
	{
		int start = offset;
		while (!complete)
		{
			if (octetsLeft > 0)
			{
				// The content of a primitive OCTET STRING is forwarded as far as the data reaches;
				// when the data runs out the call returns and the rest comes with the next call.
				int n = (int)Math.min(octetsLeft, data.length - offset);
				if (n == 0)
					break;
				if (handler != null)
					handler.onContent(data, offset, n);
				offset += n;
				position += n;
				octetsLeft -= n;
				continue;
			}
			// Positions count across calls, so an end recorded earlier still closes its element
			// correctly when the data arrives in pieces.
			if (depth > 0 && ends[depth - 1] >= 0 && position >= ends[depth - 1])
			{
				close();
				continue;
			}
			// An indefinite-length element ends at its two zero end-of-contents bytes.
			if (depth > 0 && ends[depth - 1] < 0 && offset + 2 <= data.length && data[offset] == 0 && data[offset + 1] == 0)
			{
				offset += 2;
				position += 2;
				close();
				continue;
			}
			int[] header = DerReader.header(data, offset, data.length);
			// An incomplete header stops the call without consuming its bytes.
			if (header == null)
				break;
			int tag = header[0];
			int kind = depth == 0 ? ROOT : kinds[depth - 1];
			int enter = -1;
			if (kind == ROOT)
			{
				if (tag != 0x30)
					throw new CodedException(196, "Signature is not a correct PKCS7 signature.");
				enter = CONTENT_INFO;
			}
			else
			if (kind == CONTENT_INFO && tag == 0xa0 && contentInfo.contentType.oid.equals("1.2.840.113549.1.7.2"))
				enter = EXPLICIT_CONTENT;
			else
			if (kind == EXPLICIT_CONTENT && tag == 0x30)
			{
				signedData = new SignedData();
				enter = SIGNED_DATA;
			}
			else
			if (kind == SIGNED_DATA && tag == 0x30)
				enter = ENCAP_CONTENT;
			else
			if (kind == ENCAP_CONTENT && tag == 0xa0)
				enter = ECONTENT;
			else
			if ((kind == ECONTENT || kind == OCTETS) && tag == 0x24)
				enter = OCTETS;
			else
			if ((kind == ECONTENT || kind == OCTETS) && tag == 0x04)
			{
				offset += header[1];
				position += header[1];
				octetsLeft = header[2];
				continue;
			}
			if (enter >= 0)
			{
				if (depth == kinds.length)
					throw new CodedException(196, "Signature is nested too deeply.");
				kinds[depth] = enter;
				ends[depth] = header[2] < 0 ? -1 : position + header[1] + header[2];
				depth++;
				offset += header[1];
				position += header[1];
				continue;
			}
			// An off-path element is needed whole. If the data ends inside it, nothing of it is
			// consumed: a 40-byte element at offset 80 of 100 bytes makes parse return 80.
			int total = DerReader.measure(data, offset, data.length);
			if (total < 0)
				break;
			byte[] element = Arrays.copyOfRange(data, offset, offset + total);
			offset += total;
			position += total;
			if (kind == CONTENT_INFO && tag == 0x06)
				contentInfo.contentType.decode(element);
			else
			if (kind == CONTENT_INFO)
				contentInfo.content.decode(element);
			else
			if (kind == SIGNED_DATA)
				signedData.addElement(element);
		}
		return offset - start;
	}

	/** Parses a whole message; complete stays false when it is cut short. */
	public void parseAll(byte[] data)
	{
		parse(data, 0);
	}

	private void close()
	{
		// Popping SignedData stores the filled object as the ContentInfo's content.
		depth--;
		if (kinds[depth] == SIGNED_DATA)
			contentInfo.content = signedData;
		if (depth == 0)
			complete = true;
	}
}
