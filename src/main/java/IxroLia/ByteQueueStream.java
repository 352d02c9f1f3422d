/*
 * Serves appended bytes through InputStream reads, with position marking the first unread byte of
 * the queue. Reads never block: with nothing unread they return -1, yet later appends make data
 * readable again. compact removes the read prefix so the queue does not keep growing.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream over a queue of appended bytes. An empty queue reads as end of stream until
 * more is appended; compact drops the bytes already read.
 */
public class ByteQueueStream extends InputStream
{
	private final ByteBuilder queue = new ByteBuilder();
	private int position = 0;

	public ByteQueueStream()
	{
	}

	/** Appends data[start..end); end is an index, not a length. */
	public void append(byte[] data, int start, int end)
	{
		queue.appendRange(data, start, end);
	}

	public void append(byte[] data)
	{
		queue.append(data);
	}

	public void compact()
	{
		// Removing the read prefix moves the unread bytes to index 0, so position must be reset
		// along with it.
		queue.remove(0, position);
		position = 0;
	}

	@Override
	public int available()
	{
		return queue.size() - position;
	}

	@Override
	public int read()
	{
		return position < queue.size() ? (queue.array()[position++] & 0xff) : -1;
	}

	@Override
	public int read(byte[] buffer, int offset, int length)
	{
		if (length == 0)
		{
			return 0;
		}

		int n = Math.min(length, available());

		if (n <= 0)
		{
			return -1;
		}

		System.arraycopy(queue.array(), position, buffer, offset, n);
		position += n;
		return n;
	}

	@Override
	public void close() throws IOException
	{
		queue.clear();
		position = 0;
	}
}
