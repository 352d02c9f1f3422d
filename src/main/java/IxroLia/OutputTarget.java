/*
 * Accepts the byte ranges written by the code that decodes a folder.
 */
package IxroLia;

/**
 * Receives the decoded data a defragmenter keeps of a folder.
 */
interface OutputTarget
{
	void write(byte[] data, int offset, int length);
}
