/*
 * Checks the two header bytes as they arrive, across any number of consume calls; isDone becomes
 * true after the second byte.
 */
package IxroLia;

import java.io.IOException;
import java.util.zip.ZipException;

/**
 * Reads the two-byte zlib header (RFC 1950): CMF with method 8 and FLG, whose 16-bit value is a
 * multiple of 31. A preset dictionary (FDICT) cannot be supplied and is rejected.
 */
public class ZlibHeaderReader extends HeaderReader
{
	private int count = 0;
	private int cmf = 0;

	public ZlibHeaderReader()
	{
	}

	@Override
	public boolean isDone()
	{
		return count == 2;
	}

	@Override
	public int consume(byte[] data, int off, int len) throws IOException
	{
		int i = off;

		while (count < 2 && i < off + len)
		{
			int b = data[i++] & 0xff;

			if (count++ == 0)
			{
				cmf = b;
			}
			else
			{
				// Example: 78 9C gives method 0x78 & 0x0f = 8 and 0x789C = 30876 = 31 × 996, so it
				// passes.
				if ((cmf & 0x0f) != 8 || ((cmf << 8) | b) % 31 != 0)
				{
					throw new ZipException("Not in ZLIB format");
				}
				// 0x20 is the FDICT bit of FLG.
				if ((b & 0x20) != 0)
				{
					throw new ZipException("ZLIB preset dictionary not supported");
				}
			}
		}

		// Returns the index after the last byte taken, not a count; bytes after the header are
		// left for the caller.
		return i;
	}
}
