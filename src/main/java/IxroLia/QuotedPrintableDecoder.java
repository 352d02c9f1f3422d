/*
 * Decodes quoted-printable bytes incrementally. Each decode call prepends the bytes held back from
 * the last call, turns '=' plus two hex digits into one byte, drops soft line breaks and copies
 * other bytes through. A sequence cut off at the end of the input is kept in pending for the next
 * call.
 */
package IxroLia;

public class QuotedPrintableDecoder {
	// Bytes of an incomplete escape sequence kept for the next call
	byte[] pending = new byte[0];

	public byte[] decode(byte[] buffer, int offset, int length) {
		byte[] decodedByte = new byte[1];
		byte[] input = new byte[pending.length + length];
		System.arraycopy(pending, 0, input, 0, pending.length);
		System.arraycopy(buffer, offset, input, pending.length, length);
		ByteBuilder out = new ByteBuilder();
		int pos = 0;
		byte[] hex = new byte[2];
		while (pos < input.length) {
			int next = pos;
			byte c = input[next++];
			if (c == '=') {
				if (next >= input.length) {
					break;
				}
				byte c1 = input[next++];
				// A second '=' must be followed by CR LF, after which the next byte serves as the
				// first hex digit. Input too short for that waits in pending.
				if (c1 == '=') {
					if (next + 2 >= input.length) {
						break;
					}
					if (input[next++] != '\r' || input[next++] != '\n') {
						throw new StreamException(1, "Protocol error.");
					}
					c1 = input[next++];
				}
				hex[0] = c1;
				if (next >= input.length) {
					break;
				} else {
					hex[1] = input[next++];
					if (hex[0] == '\r' && hex[1] == '\n') {
						pos = next;
						continue;
					}
					if (!((hex[0] >= '0' && hex[0] <= '9') || (hex[0] >= 'A' && hex[0] <= 'F')
							|| (hex[0] >= 'a' && hex[0] <= 'f'))
							|| !((hex[1] >= '0' && hex[1] <= '9') || (hex[1] >= 'A' && hex[1] <= 'F')
									|| (hex[1] >= 'a' && hex[1] <= 'f'))) {
						throw new StreamException(1, "Protocol error.");
					}

					// Each digit is reduced by 'a'-10, 'A'-10 or '0'; for example, '4','f' gives
					// (4 << 4) | 15 = 0x4F.
					decodedByte[0] = (byte) ((((hex[0] - (hex[0] >= 'a' ? ('a' - 10)
							: (hex[0] >= 'A' ? ('A' - 10) : '0'))) << 4) & 0xF0)
							| ((hex[1] - (hex[1] >= 'a' ? ('a' - 10) : (hex[1] >= 'A' ? ('A' - 10) : '0')))
									& 0xF));
					out.write(decodedByte, 0, 1);
				}
			} else {
				out.writeByte(c);
			}
			pos = next;
		}
		pending = ArrayUtils.copyRange(input, pos, input.length - pos);
		return out.toByteArray();
	}
}
