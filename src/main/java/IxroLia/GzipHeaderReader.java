/*
 * Parses a gzip member header that may arrive split across many consume calls. It keeps all
 * progress in fields: the current part, the byte count within that part, the flags, and the
 * remaining extra length. consume feeds bytes to take until the header ends and returns the index
 * where the body starts. next chooses the following part from the flags, so absent optional parts
 * use no input.
 */
package IxroLia;

import java.io.IOException;
import java.util.zip.ZipException;

/**
 * Reads a gzip member header (RFC 1952) a byte at a time: magic 1f 8b, method 8, flags, mtime,
 * xfl and os, then the optional extra field, file name, comment and header CRC as the flags say.
 */
public class GzipHeaderReader extends HeaderReader
{
	private static final int FHCRC = 2;
	private static final int FEXTRA = 4;
	private static final int FNAME = 8;
	private static final int FCOMMENT = 16;

	// Parts of the header in order; a part whose flag is not set is skipped
	private static final int FIXED = 0;
	private static final int EXTRA_LENGTH = 1;
	private static final int EXTRA = 2;
	private static final int NAME = 3;
	private static final int COMMENT = 4;
	private static final int HEADER_CRC = 5;
	private static final int DONE = 6;

	/**
	 * Current header part. It only moves forward, through next or the EXTRA_LENGTH-to-EXTRA step.
	 */
	private int part = FIXED;
	/**
	 * Bytes seen so far in a counted part (FIXED, EXTRA_LENGTH, HEADER_CRC). next resets it to 0.
	 */
	private int count = 0;
	private int flags = 0;
	private int extraLength = 0;

	public GzipHeaderReader()
	{
	}

	@Override
	public boolean isDone()
	{
		return part == DONE;
	}

	@Override
	public int consume(byte[] data, int off, int len) throws IOException
	{
		int i = off;

		while (part != DONE && i < off + len)
		{
			// The mask gives 0..255, so a byte such as 0x8b compares equal to the int 0x8b.
			take(data[i++] & 0xff);
		}

		// When the header ends partway through the buffer, this is the first body byte. When the
		// whole range was header, it is off + len.
		return i;
	}

	private void take(int b) throws IOException
	{
		switch (part)
		{
		case FIXED:
			// The magic and method checks run at byte positions 0-2 only. Bytes 4-9 (mtime, xfl,
			// os) are counted but not checked.
			if ((count == 0 && b != 0x1f) || (count == 1 && b != 0x8b))
			{
				throw new ZipException("Not in GZIP format");
			}
			if (count == 2 && b != 8)
			{
				throw new ZipException("Unsupported compression method");
			}
			if (count == 3)
			{
				flags = b;
			}
			if (++count == 10)
			{
				next();
			}
			break;
		case EXTRA_LENGTH:
			// XLEN is little-endian. For example, bytes 05 01 give 5 | (1 << 8) = 261 extra bytes
			// to skip.
			extraLength |= b << (8 * count);
			if (++count == 2)
			{
				part = EXTRA;
				// With an XLEN of 0 there are no extra bytes to consume, so the reader moves past
				// EXTRA at once and does not wait for a byte.
				if (extraLength == 0)
				{
					next();
				}
			}
			break;
		case EXTRA:
			// Each extra byte is discarded and counts down the length taken from XLEN.
			if (--extraLength == 0)
			{
				next();
			}
			break;
		case NAME:
		case COMMENT:
			// The name and the comment are zero-terminated, and their bytes are not kept.
			if (b == 0)
			{
				next();
			}
			break;
		case HEADER_CRC:
			if (++count == 2)
			{
				next();
			}
			break;
		default:
			break;
		}
	}

	/** Moves to the next part whose flag is set. */
	private void next()
	{
		count = 0;

		// The checks run in header order, and each is guarded by part < X, so the reader never
		// goes back. For example, flags 0x0A (FNAME | FHCRC) after FIXED go to NAME, then
		// HEADER_CRC, then DONE.
		if (part < EXTRA_LENGTH && (flags & FEXTRA) != 0)
		{
			part = EXTRA_LENGTH;
		}
		else if (part < NAME && (flags & FNAME) != 0)
		{
			part = NAME;
		}
		else if (part < COMMENT && (flags & FCOMMENT) != 0)
		{
			part = COMMENT;
		}
		else if (part < HEADER_CRC && (flags & FHCRC) != 0)
		{
			part = HEADER_CRC;
		}
		else
		{
			part = DONE;
		}
	}
}
