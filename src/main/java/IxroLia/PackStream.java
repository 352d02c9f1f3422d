/*
 * Plain public fields describing one packed stream's position, length and checksum.
 */
package IxroLia;

/**
 * A packed stream of a 7z archive: where its bytes start, how many there are and their CRC.
 */
class PackStream
{
	public long offset;
	public long size;
	public int crc;
}
