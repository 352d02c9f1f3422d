/*
 * Decodes Base64 incrementally. bits and count keep an unfinished group between calls, each full
 * group of four characters gives three bytes, and '=' flushes a partial group.
 */
package IxroLia;

import java.io.ByteArrayOutputStream;

/**
 * Decodes Base64 given in pieces: characters outside the alphabet (line breaks, spaces) are
 * skipped and a group split between calls is finished by the next call.
 */
public class Base64Decoder
{
	/**
	 * Holds up to 24 bits of the current group.
	 */
	private int bits;
	private int count;

	public byte[] decode(byte[] data, int offset, int length)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(length * 3 / 4 + 3);
		for (int i = offset; i < offset + length; i++)
		{
			int c = data[i] & 0xff;
			int v;
			if (c >= 'A' && c <= 'Z')
				v = c - 'A';
			else
			if (c >= 'a' && c <= 'z')
				v = c - 'a' + 26;
			else
			if (c >= '0' && c <= '9')
				v = c - '0' + 52;
			else
			if (c == '+')
				v = 62;
			else
			if (c == '/')
				v = 63;
			else
			{
				if (c == '=')
				{
					// Two characters hold 12 bits and give one byte; three hold 18 bits and give
					// two. For example, "TQ=" is 19 then 16, so bits is 1232, and 1232 >>> 4 = 77,
					// the byte 'M'.
					if (count >= 2)
						out.write(bits >>> (count == 2 ? 4 : 10) & 0xff);
					if (count == 3)
						out.write(bits >>> 2 & 0xff);
					// Reset so that a second '=' adds nothing.
					bits = 0;
					count = 0;
				}
				continue;
			}
			bits = bits << 6 | v;
			if (++count == 4)
			{
				out.write(bits >>> 16 & 0xff);
				out.write(bits >>> 8 & 0xff);
				out.write(bits & 0xff);
				bits = 0;
				count = 0;
			}
		}
		return out.toByteArray();
	}
}
