/*
 * Copies a byte range given by start and length; Arrays.copyOfRange zero-fills any part that lies
 * past the end of src.
 */
package IxroLia;

import java.util.Arrays;

/**
 * Static helpers for byte arrays.
 */
public class ArrayUtils {
	private ArrayUtils() {
	}

	/** Copies length bytes of src from start (unlike ByteBuilder.copyRange, whose third argument is an end index). */
	public static byte[] copyRange(byte[] src, int start, int length) {
		return Arrays.copyOfRange(src, start, start + length);
	}
}
