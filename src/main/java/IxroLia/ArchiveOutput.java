/*
 * Sends an ArchiveWriter's packed bytes to a RandomAccessFile or an OutputStream, mirrors each
 * write to the progress listener and counts the bytes. The file takes priority, and with neither
 * target a write still reaches the listener and the count.
 */
package IxroLia;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Where an ArchiveWriter's packed streams go: a stream (none for listener-only output) or a
 * file at its current position. Every byte also goes to the listener, and is counted.
 */
class ArchiveOutput implements FolderOutput
{
	private OutputStream stream = null;
	private RandomAccessFile file = null;
	private ProgressListener listener;
	private long count = 0;

	public ArchiveOutput(OutputStream stream, ProgressListener listener) {
		this.stream = stream;
		this.listener = listener;
	}

	public ArchiveOutput(RandomAccessFile file, ProgressListener listener) {
		this.file = file;
		this.listener = listener;
	}

	@Override
	public void write(byte[] data, int offset, int length) {
		try {
			if (file != null)
				file.write(data, offset, length);
			else if (stream != null)
				stream.write(data, offset, length);
		} catch (IOException e) {
			// An I/O failure is wrapped in an unchecked ArchiveComponentException; in that case
			// neither the listener nor the count sees the bytes.
			throw new ArchiveComponentException(e);
		}
		if (listener != null)
			listener.onWrite(data, offset, length);
		count += length;
	}

	/**
	 * Only the stream is flushed, because RandomAccessFile writes go straight to the file.
	 */
	public void flush() {
		try {
			if (stream != null)
				stream.flush();
		} catch (IOException e) {
			throw new ArchiveComponentException(e);
		}
	}

	/**
	 * Returns the number of bytes written.
	 */
	public long getCount() {
		return count;
	}
}
