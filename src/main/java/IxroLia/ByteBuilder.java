/*
 * A growable byte buffer whose content is the first count bytes of data. Writes grow the array
 * when needed, remove shifts later bytes left, and replaceAll rebuilds the content in a new
 * buffer. array() returns the live array, which a later growth or replaceAll replaces.
 */
package IxroLia;

import java.util.Arrays;

/**
 * A growable byte buffer. The content always starts at index 0 of array(). Ranges given as
 * (start, end) use an exclusive end index; remove and discard take a start and a count and stop
 * at the end of the content.
 */
public class ByteBuilder {
	private byte[] data = new byte[64];
	private int count = 0;

	public ByteBuilder() {
	}

	private void ensure(int extra) {
		// Grows to at least twice the old size: a 64-byte array holding 60 bytes, with 100 more to
		// write, grows to max(128, 160) = 160.
		if (count + extra > data.length)
			data = Arrays.copyOf(data, Math.max(data.length * 2, count + extra));
	}

	public void write(byte[] buffer, int offset, int length) {
		ensure(length);
		System.arraycopy(buffer, offset, data, count, length);
		count += length;
	}

	public void write(byte[] buffer) {
		write(buffer, 0, buffer.length);
	}

	public void writeByte(byte b) {
		ensure(1);
		data[count++] = b;
	}

	public void append(byte[] buffer) {
		write(buffer, 0, buffer.length);
	}

	/** Appends buffer[start..end); nothing when end <= start. */
	public void appendRange(byte[] buffer, int start, int end) {
		if (end > start)
			write(buffer, start, end - start);
	}

	public int size() {
		return count;
	}

	public int length() {
		return count;
	}

	/** The backing array; the content is its first size() bytes. */
	public byte[] array() {
		return data;
	}

	public void clear() {
		// Only resets the count; the array keeps its size and its old bytes.
		count = 0;
	}

	/** Removes length bytes from start, clamped at the end of the content. */
	public void remove(int start, int length) {
		if (start >= count || length <= 0)
			return;
		// For example, with count 10, remove(8, 5) ends at 10, so two bytes go and count becomes
		// 8.
		int end = Math.min(count, start + length);
		System.arraycopy(data, end, data, start, count - end);
		count -= end - start;
	}

	public void discard(int start, int length) {
		remove(start, length);
	}

	/** Copies bytes [start..end). */
	public byte[] copyRange(int start, int end) {
		// The end is clamped to the content, but start is not.
		return Arrays.copyOfRange(data, start, Math.min(end, count));
	}

	public int indexOf(byte[] pattern) {
		return indexOf(data, count, pattern, 0);
	}

	/** Index of pattern in hay, or -1 when absent. */
	public static int find(byte[] hay, byte[] pattern) {
		return indexOf(hay, hay.length, pattern, 0);
	}

	private static int indexOf(byte[] hay, int limit, byte[] pattern, int from) {
		// Scans only up to limit, so bytes past the content in the backing array never match; an
		// empty pattern matches at from.
		outer: for (int i = from; i + pattern.length <= limit; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (hay[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	/** Replaces every occurrence of from by to, scanning left to right without overlap. */
	public void replaceAll(byte[] from, byte[] to) {
		// An empty from would match at the same position forever.
		if (from.length == 0)
			return;
		ByteBuilder out = new ByteBuilder();
		int pos = 0;
		int i;
		while ((i = indexOf(data, count, from, pos)) >= 0) {
			out.write(data, pos, i - pos);
			out.write(to);
			// The scan resumes after each match, so replacing "aa" with "b" in "aaa" gives "ba".
			pos = i + from.length;
		}
		out.write(data, pos, count - pos);
		// Takes over the new array, so an array obtained earlier from array() no longer reflects
		// the content.
		data = out.data;
		count = out.count;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(data, count);
	}
}
