/*
 * Tests raw message bytes for two encodings: whether a byte range is Base64 text, and whether the
 * data begins with a block of "Name: value" header lines ended by a blank line. looksLikeHeaders
 * walks the data line by line and checks each line with isFieldStart for the name part and
 * hasColon for the separator. A line starting with a space or tab is a continuation, which both
 * helpers accept only after the first line.
 */
package IxroLia;

/**
 * Guesses how message bytes are encoded.
 */
public class EncodingDetector
{
	/** Whether the bytes are all Base64 characters or white space (and not all white space). */
	public static boolean isBase64(byte[] data, int offset, int length)
	{
		// any stays false for an empty range or one of only white space, so neither counts as
		// Base64.
		boolean any = false;
		for (int i = offset; i < offset + length; i++)
		{
			int c = data[i] & 0xff;
			if (c == ' ' || c == '\t' || c == '\r' || c == '\n')
				continue;
			if (!(c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '+' || c == '/' || c == '='))
				return false;
			any = true;
		}
		return any;
	}

	/**
	 * Whether the data starts with header lines ("Name: value", continuation lines) up to an
	 * empty line. When complete is false the data may also end inside the header lines.
	 */
	public static boolean looksLikeHeaders(byte[] data, boolean complete)
	{
		int start = 0;
		while (true)
		{
			int end = start;
			while (end < data.length && data[end] != '\n')
				end++;
			// No newline is left: with complete the block never ended, so the answer is false;
			// otherwise an empty tail or a partial field line is accepted.
			if (end == data.length)
				return !complete && (start == data.length || isFieldStart(data, start, end, start > 0));
			// A trailing CR is dropped so that CRLF and LF line ends are treated alike.
			int lineEnd = end > start && data[end - 1] == '\r' ? end - 1 : end;
			// A blank line ends the block; it counts only after at least one header line, so data
			// that starts with a blank line is rejected.
			if (lineEnd == start)
				return start > 0;
			// For "Subject: hi\r\n\r\n" the first line passes both checks and the second line is
			// blank, so the result is true.
			if (!isFieldStart(data, start, lineEnd, start > 0) || !hasColon(data, start, lineEnd, start > 0))
				return false;
			start = end + 1;
		}
	}

	/** A line that starts a field name (only name characters before any ':') or continues one. */
	private static boolean isFieldStart(byte[] data, int start, int end, boolean continuation)
	{
		// An empty fragment passes, which lets a zero-length partial last line through.
		if (start == end)
			return true;
		if (data[start] == ' ' || data[start] == '\t')
			return continuation;
		// Bytes up to the first colon must be printable non-space ASCII; byte is signed, so values
		// from 128 up are negative and fail the <= 32 test.
		for (int i = start; i < end && data[i] != ':'; i++)
			if (data[i] <= 32 || data[i] >= 127)
				return false;
		// A line that starts with a colon has an empty name.
		return data[start] != ':';
	}

	private static boolean hasColon(byte[] data, int start, int end, boolean continuation)
	{
		// Continuation lines need no colon.
		if (data[start] == ' ' || data[start] == '\t')
			return continuation;
		for (int i = start; i < end; i++)
			if (data[i] == ':')
				return true;
		return false;
	}
}
