/*
 * Wraps java.util.zip.CRC32; the cast to int turns values above 0x7FFFFFFF negative.
 */
package IxroLia;

import java.util.zip.CRC32;

/**
 * CRC-32 as 7z stores it: an int.
 */
class Crc32
{
	private final CRC32 crc = new CRC32();

	public void update(byte[] data, int offset, int length) {
		crc.update(data, offset, length);
	}

	public int getValue() {
		return (int) crc.getValue();
	}
}
