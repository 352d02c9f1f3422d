/*
 * Base class for readers that consume a stream header arriving in pieces. This version handles
 * streams with no header: it reports done at once, and consume hands back the start index
 * unchanged.
 */
package IxroLia;

import java.io.IOException;

/**
 * Consumes a stream header that arrives in pieces. This base is for data without a header: it
 * is done at once and the body starts where the input starts.
 */
public class HeaderReader
{
	public HeaderReader()
	{
	}

	public boolean isDone()
	{
		return true;
	}

	/**
	 * Takes header bytes from data[off..off+len) and returns the index in data where the body
	 * starts. Header bytes are consumed as they come, so a header may span several calls.
	 */
	public int consume(byte[] data, int off, int len) throws IOException
	{
		// Without a header, the body begins at the first byte offered.
		return off;
	}
}
