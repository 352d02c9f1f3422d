/*
 * Pairs a byte array with a position into it, starting at zero.
 */
package IxroLia;

class ByteChunk {
	byte[] data;
	int offset = 0;
}
