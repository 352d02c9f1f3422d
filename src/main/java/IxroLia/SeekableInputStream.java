/*
 * Gives random-access reads over a file or a byte array. seek only moves the position, and each
 * read first makes sure the buffer holds the byte there. For a file the buffer is an 8192-byte
 * window that is reloaded from the position when the position falls outside it. For an array the
 * buffer is the array itself.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * A buffered stream over a file or a byte array that can jump to any position.
 */
class SeekableInputStream extends InputStream
{
	private RandomAccessFile file = null;
	private byte[] buffer;// the whole array, or the file's read buffer
	private long bufferStart = 0;// position of buffer[0]
	private int bufferLength = 0;
	private long position = 0;

	public SeekableInputStream(String path) throws IOException {
		this.file = new RandomAccessFile(path, "r");
		this.buffer = new byte[8192];
	}

	public SeekableInputStream(byte[] data) throws IOException {
		this.buffer = data;
		this.bufferLength = data.length;
	}

	public long length() throws IOException {
		return file != null ? file.length() : bufferLength;
	}

	public long position() {
		return position;
	}

	public void seek(long pos) throws IOException {
		if (pos < 0)
			throw new IOException("Negative seek offset");
		// Seeking past the end is allowed; the next read then returns -1.
		this.position = pos;
	}

	/**
	 * Makes the byte at the position available; returns false at the end.
	 */
	private boolean fill() throws IOException {
		// Example: with the window at 0..8191, position 10000 seeks the file there and loads
		// 10000..18191. At the end file.read returns -1, which becomes length 0 and false.
		if (position >= bufferStart && position < bufferStart + bufferLength)
			return true;
		// An array is wholly buffered, so a position outside it is the end.
		if (file == null)
			return false;
		file.seek(position);
		bufferStart = position;
		bufferLength = Math.max(0, file.read(buffer, 0, buffer.length));
		return bufferLength > 0;
	}

	/**
	 * Reads one byte; returns -1 at the end.
	 */
	public int readByte() throws IOException {
		if (!fill())
			return -1;
		return buffer[(int) (position++ - bufferStart)] & 0xFF;
	}

	@Override
	public int read() throws IOException {
		return readByte();
	}

	/**
	 * Reads len bytes, fewer only at the end; returns -1 at the end.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		int done = 0;
		while (done < len && fill()) {
			int n = (int) Math.min(len - done, bufferStart + bufferLength - position);
			System.arraycopy(buffer, (int) (position - bufferStart), b, off + done, n);
			position += n;
			done += n;
		}
		// Returns -1 only when no byte was copied; a read across the end returns the bytes before
		// it.
		return done == 0 ? -1 : done;
	}

	@Override
	public void close() throws IOException {
		if (file != null)
			file.close();
	}
}
