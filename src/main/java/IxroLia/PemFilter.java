/*
 * Runs a small state machine over the input pieces. It holds bytes until it can tell whether the
 * input starts with a BEGIN line, then drops that header line, then hands out body bytes until the
 * END marker, after which every byte is dropped. The result of each process call is read through
 * getData, getOffset and getLength. flush ends the input and returns whatever is still held.
 */
package IxroLia;

/**
 * Takes the Base64 body out of PEM input ("-----BEGIN ...-----" line, Base64 lines,
 * "-----END ...-----" line) given in pieces. Input that does not start with a BEGIN line passes
 * through unchanged.
 */
public class PemFilter
{
	private static final byte[] BEGIN = Conv.getBytes("-----BEGIN");
	private static final byte[] END = Conv.getBytes("-----END");
	private static final int UNDECIDED = 0;
	private static final int HEADER = 1;
	private static final int BODY = 2;
	private static final int DONE = 3;
	private static final int PASS = 4;

	private int state = UNDECIDED;
	private ByteBuilder held = new ByteBuilder();
	private byte[] output = Consts.EMPTY;

	/**
	 * Takes the next piece of input.
	 *
	 * @return false when the input passes through unchanged; true when getData(), getOffset()
	 *         and getLength() give what to use in its place (a length of 0 when held back).
	 */
	public boolean process(byte[] data, int offset, int length)
	{
		if (state == PASS)
			return false;
		// After the END marker, every later byte is dropped, the rest of the footer line and
		// anything after it included.
		if (state == DONE)
			return result(Consts.EMPTY);
		held.write(data, offset, length);
		if (state == UNDECIDED)
		{
			byte[] text = held.toByteArray();
			int start = 0;
			while (start < text.length && (text[start] == ' ' || text[start] == '\t' || text[start] == '\r' || text[start] == '\n'))
				start++;
			int n = Math.min(BEGIN.length, text.length - start);
			for (int i = 0; i < n; i++)
				if (text[start + i] != BEGIN[i])
				{
					// The first mismatch returns every byte held so far, including earlier
					// held-back pieces, so nothing is lost; later pieces return false.
					state = PASS;
					held.clear();
					return result(text);
				}
			// There are too few bytes to decide yet, for example "  -----BE", so everything is
			// held back.
			if (n < BEGIN.length)
				return result(Consts.EMPTY);
			held.remove(0, start);
			state = HEADER;
		}
		if (state == HEADER)
		{
			int lineEnd = held.indexOf(Consts.LF);
			if (lineEnd < 0)
				return result(Consts.EMPTY);
			held.remove(0, lineEnd + 1);
			state = BODY;
		}
		int end = held.indexOf(END);
		if (end >= 0)
		{
			state = DONE;
			byte[] body = held.copyRange(0, end);
			held.clear();
			return result(body);
		}
		// Keeps the last END.length - 1 bytes (7, since "-----END" is 8 long) in case the marker
		// is split across two pieces.
		int keep = Math.min(held.length(), END.length - 1);
		byte[] body = held.copyRange(0, held.length() - keep);
		held.remove(0, body.length);
		return result(body);
	}

	private boolean result(byte[] data)
	{
		output = data;
		return true;
	}

	public byte[] getData()
	{
		return output;
	}

	public int getOffset()
	{
		return 0;
	}

	public int getLength()
	{
		return output.length;
	}

	/** Whether the input is PEM. */
	public boolean isPem()
	{
		return state == HEADER || state == BODY || state == DONE;
	}

	/**
	 * Gives the bytes held back, or null when none; from then on input passes through.
	 */
	public byte[] flush()
	{
		byte[] rest = held.length() > 0 ? held.toByteArray() : null;
		held.clear();
		if (state != DONE)
			state = PASS;
		return rest;
	}
}
