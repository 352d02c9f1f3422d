/*
 * Each call passes a slice of a buffer, bounded by offset and length.
 */
package IxroLia;

/**
 * Receives the encapsulated content of a signed message while it is parsed.
 */
public interface ContentHandler
{
	void onContent(byte[] data, int offset, int length);
}
