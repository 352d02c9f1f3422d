/*
 * Buffers written bytes and lets them be read back from the start through a separate cursor.
 */
package IxroLia;

import java.io.ByteArrayOutputStream;

/**
 * Keeps a folder's unpacked data in memory. Read as an ArchiveStream it gives back what was
 * written.
 */
class MemoryOutput extends ByteArrayOutputStream implements FolderOutput, ArchiveStream
{
	/**
	 * Reads never remove data; writes keep appending, and later reads see them.
	 */
	private int readPos = 0;

	/**
	 * @param name the buffer's name; the archive code passes ""
	 */
	public MemoryOutput(String name) {
		super();
	}

	@Override
	public synchronized int read(byte[] b, int off, int len) {
		if (readPos >= count)
			return -1;
		// Copies whatever is available, up to len bytes; once all written data has been read it
		// returns -1.
		int n = Math.min(len, count - readPos);
		System.arraycopy(buf, readPos, b, off, n);
		readPos += n;
		return n;
	}
}
