/*
 * Feeds byte ranges into one running CRC32C; getValue returns the checksum of all updates so far,
 * unsigned in a long.
 */
package IxroLia;

import java.util.zip.CRC32C;

/**
 * CRC-32C (Castagnoli), the checksum of the Snappy framing format, on the JDK's CRC32C.
 */
public class ChecksumCalculator {
	private final CRC32C crc = new CRC32C();

	public ChecksumCalculator() {
	}

	public void update(byte[] buffer, int offset, int length) {
		crc.update(buffer, offset, length);
	}

	public long getValue() {
		return crc.getValue();
	}
}
