/*
 * Implements .Z compression by hand and decompression through Commons Compress. Both directions
 * send their output through the private Output buffer, so the caller's stream and the
 * ChunkListener see the same 8 KiB chunks. The compressor is a greedy LZW encoder: it extends the
 * current string while the table knows it, emits that string's code low bits first, and then adds
 * the one-byte extension as a new code. Code widths start at 9 bits and rise to MAX_BITS as the
 * table fills.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.compressors.z.ZCompressorInputStream;

/**
 * The .Z (Unix compress, LZW) codec. Both directions read to the end of the input, hand each
 * chunk they write to the listener, and leave the streams open.
 */
final class LzwCodec {
	/**
	 * Largest code width; it also caps the table at 1 << 16 codes.
	 */
	private static final int MAX_BITS = 16;

	private LzwCodec() {
	}

	/** Compresses in into the .Z format. */
	static void compress(InputStream in, OutputStream out, ChunkListener listener, long total) throws IOException {
		Output sink = new Output(out, listener);
		// Three header bytes: the .Z signature, then a flag byte that carries the maximum width 16
		// with the high bit set.
		sink.write(0x1F);
		sink.write(0x9D);
		sink.write(0x80 | MAX_BITS);
		// Each key packs a known code and the next byte as (code << 8) | byte; because codes stay
		// below 65536, the key fits in 24 bits.
		Map<Integer, Integer> codes = new HashMap<>();
		int bits = 9;
		// Codes 0-255 stand for single bytes and 256 is never assigned, so new strings start at
		// 257.
		int free = 257;
		int codesAtWidth = 0;
		long bitBuffer = 0;
		int bitCount = 0;
		// Empty input leaves only the header in the output.
		int prefix = in.read();
		if (prefix >= 0) {
			int b;
			while (true) {
				b = in.read();
				if (b >= 0) {
					Integer code = codes.get((prefix << 8) | b);
					if (code != null) {
						prefix = code;
						continue;
					}
				}
				// Reached on an unknown extension or at end of input: the current string's code
				// goes in above the pending bits, and whole bytes leave low byte first.
				bitBuffer |= (long) prefix << bitCount;
				bitCount += bits;
				codesAtWidth++;
				while (bitCount >= 8) {
					sink.write((int) bitBuffer & 0xFF);
					bitBuffer >>>= 8;
					bitCount -= 8;
				}
				if (b < 0)
					break;
				// Widens once the next code to assign no longer fits; at 9 bits this happens when
				// free reaches 512.
				if (free > (1 << bits) - 1 && bits < MAX_BITS) {
					// Decoders read a width's codes in groups of eight, so the group is filled first.
					int padBits = ((8 - codesAtWidth % 8) % 8) * bits + bitCount;
					// Example at 9 bits after 5 codes: 45 bits leave 5 pending, so padBits = 3*9 +
					// 5 = 32 and four bytes go out, the pending byte followed by three zeros.
					for (int n = 0; n < padBits / 8; n++)
						sink.write(n == 0 ? (int) bitBuffer & 0xFF : 0);
					bitBuffer = 0;
					bitCount = 0;
					codesAtWidth = 0;
					bits++;
				}
				// At 65536 codes the table stops growing, and later input is coded with the
				// strings already known.
				if (free < 1 << MAX_BITS)
					codes.put((prefix << 8) | b, free++);
				prefix = b;
			}
			// Pads the last partial byte with zero bits.
			if (bitCount > 0)
				sink.write((int) bitBuffer & 0xFF);
		}
		sink.flush();
	}

	/** Decompresses the .Z data in; out may be null when only the listener takes the data. */
	static void decompress(InputStream in, OutputStream out, ChunkListener listener, long total) throws IOException {
		Output sink = new Output(out, listener);
		// The library stream parses the header and the codes; its output is copied byte by byte
		// into the sink.
		InputStream z = new ZCompressorInputStream(in);
		byte[] buffer = new byte[8192];
		int n;
		while ((n = z.read(buffer)) > 0) {
			for (int j = 0; j < n; j++)
				sink.write(buffer[j]);
		}
		sink.flush();
	}

	/** Buffers the output and hands each full chunk to the stream and the listener. */
	private static final class Output {
		private final OutputStream out;

		private final ChunkListener listener;

		private final byte[] buffer = new byte[8192];

		private int length;

		Output(OutputStream out, ChunkListener listener) {
			this.out = out;
			this.listener = listener;
		}

		void write(int b) throws IOException {
			if (length == buffer.length)
				flush();
			buffer[length++] = (byte) b;
		}

		/**
		 * The listener gets the buffer itself, which is refilled after the call, so it must copy
		 * any bytes it keeps; out is flushed even when nothing is pending.
		 */
		void flush() throws IOException {
			if (length > 0) {
				if (out != null)
					out.write(buffer, 0, length);
				if (listener != null)
					listener.onChunk(buffer, 0, length);
				length = 0;
			}
			if (out != null)
				out.flush();
		}
	}
}
