/*
 * Extends the in-memory output with a path, a file opener and a byte count. Writes go to the
 * inherited buffer and add to size, which setSize can overwrite. close does nothing, so the bytes
 * stay readable and patchable after a caller closes the stream.
 */
package IxroLia;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An output named by a path. The archive a defragmenter writes goes to the file at the path
 * when random access is opened; otherwise, and for the decoded data of a folder being re-encoded,
 * the bytes stay in memory, where they can be patched and read back as an ArchiveStream.
 */
class OutputFile extends MemoryOutput implements OutputTarget
{
	private String path;
	private long size = 0;

	public OutputFile(String path) {
		super("");
		this.path = path;
	}

	/**
	 * Opens the file at the path, emptied; returns null when there is no path, so the output
	 * stays in memory.
	 */
	public RandomAccessFile openRandomAccess() {
		if (path == null || path.length() == 0)
			return null;
		try {
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			// Truncates any existing file, so no old bytes remain past the new end.
			file.setLength(0);
			return file;
		} catch (IOException e) {
			throw new ArchiveException(e);
		}
	}

	public OutputStream getStream() {
		return this;
	}

	/**
	 * Returns the live buffer (at least as long as the bytes written), so a patch shows in it.
	 */
	public byte[] getBuffer() {
		// Growing the buffer replaces the array, so fetch it again after further writes.
		return buf;
	}

	@Override
	public synchronized void write(byte[] data, int offset, int length) {
		super.write(data, offset, length);
		size += length;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public void close() {
	}
}
