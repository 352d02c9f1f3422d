/*
 * Callback only; each piece arrives as a buffer slice bounded by offset and length.
 */
package IxroLia;

/**
 * Receives the signed content of a verified message; last marks the final piece.
 */
public interface ContentSink
{
	void write(byte[] data, int offset, int length, boolean last);
}
