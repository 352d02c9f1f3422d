package IxroLia;

import java.io.IOException;

/**
 * A source of bytes that a 7z folder encoder reads: a folder's entries, or data kept in memory.
 */
interface ArchiveStream
{
	/**
	 * Reads up to len bytes; returns -1 at the end.
	 */
	int read(byte[] b, int off, int len) throws IOException;
}
