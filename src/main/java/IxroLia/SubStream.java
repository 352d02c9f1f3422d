/*
 * Reads a fixed window of a SeekableInputStream, from offset up to offset plus length, as a stream
 * of its own.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;

/**
 * A range of a SeekableInputStream read as a stream of its own. It keeps its own position, so
 * several sub streams over one base may be read in turn.
 */
class SubStream extends InputStream
{
	private final SeekableInputStream base;
	private long position;
	private final long end;

	public SubStream(SeekableInputStream base, long offset, long length) {
		this.base = base;
		this.position = offset;
		this.end = offset + length;
	}

	@Override
	public int read() {
		if (position >= end)
			return -1;
		try {
			// Seeking before every read is needed because other readers of the shared base move
			// its position.
			base.seek(position);
			int b = base.readByte();
			if (b >= 0)
				position++;
			return b;
		} catch (IOException e) {
			throw new ArchiveException(e);
		}
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (position >= end)
			return -1;
		if (len == 0)
			return 0;
		try {
			base.seek(position);
			// The request is clipped to the window: with offset 100 and length 50, a read at
			// position 140 gets at most 10 bytes.
			int n = base.read(b, off, (int) Math.min(len, end - position));
			if (n > 0)
				position += n;
			return n;
		} catch (IOException e) {
			throw new ArchiveException(e);
		}
	}
}
