/*
 * Wraps the LZMA streams of XZ for Java as a 7z coder whose five property bytes carry the literal
 * and position settings and a little-endian dictionary size. Decoding needs those bytes and the
 * unpacked size. Encoding takes them from CoderInfo when they are present; otherwise it writes
 * back the bytes the encoder reports, so the header describes what was produced.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAInputStream;
import org.tukaani.xz.LZMAOutputStream;

/**
 * 7z's LZMA method. Properties: byte 0 holds lc/lp/pb, bytes 1-4 the dictionary size.
 */
class LzmaCoder extends Coder
{
	public static final long METHOD_ID = 0x030101;

	public LzmaCoder(CoderInfo info) {
		super(info);
	}

	@Override
	public InputStream decode(InputStream in, long outSize) throws IOException {
		byte[] props = info.properties;
		if (props == null || props.length < 5)
			throw new IOException("LZMA properties missing");
		// Little-endian 32-bit size: props[1..4] of 00 00 10 00 give 0x00100000, which is 1 MiB.
		int dictSize = (props[1] & 0xFF) | (props[2] & 0xFF) << 8 | (props[3] & 0xFF) << 16 | (props[4] & 0xFF) << 24;
		return new LZMAInputStream(in, outSize, props[0], dictSize);
	}

	/**
	 * Writes raw LZMA without an end marker. Given properties keep their lc/lp/pb and
	 * dictionary size (the encoder's own window is at most 8 MiB); without them a 1 MiB
	 * dictionary is used and the properties are filled in.
	 */
	@Override
	public OutputStream encode(OutputStream out) throws IOException {
		LZMA2Options options = new LZMA2Options();
		byte[] props = info.properties;
		int dictSize = 1 << 20;
		if (props != null && props.length >= 5) {
			int p = props[0] & 0xFF;
			// The byte packs (pb*5+lp)*9+lc, so 93 splits into lc=93%9=3, lp=93/9%5=0 and
			// pb=93/45=2.
			options.setLcLp(p % 9, p / 9 % 5);
			options.setPb(p / 45);
			dictSize = (props[1] & 0xFF) | (props[2] & 0xFF) << 8 | (props[3] & 0xFF) << 16 | (props[4] & 0xFF) << 24;
			// A top byte of 0x80 or more makes the int negative, so that case is clamped to the
			// default along with sizes above it.
			if (dictSize < 0 || dictSize > LZMA2Options.DICT_SIZE_DEFAULT)
				dictSize = LZMA2Options.DICT_SIZE_DEFAULT;
		}
		options.setDictSize(Math.max(dictSize, LZMA2Options.DICT_SIZE_MIN));
		LZMAOutputStream lzma = new LZMAOutputStream(out, options, false);
		if (props == null || props.length < 5) {
			int size = options.getDictSize();
			// Filled in only after the stream is created, so the byte comes from the encoder's
			// actual settings.
			info.properties = new byte[] { (byte) lzma.getProps(), (byte) size, (byte) (size >>> 8), (byte) (size >>> 16),
					(byte) (size >>> 24) };
		}
		return lzma;
	}
}
