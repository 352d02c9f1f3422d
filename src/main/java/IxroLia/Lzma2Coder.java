/*
 * Adapts the LZMA2 streams of XZ for Java to the 7z coder interface, turning the single property
 * byte into a dictionary size in both directions. Decoding checks the byte and clamps the size to
 * what LZMA2InputStream accepts. Encoding reads the same byte, or picks one and stores it back
 * into the shared CoderInfo so that it is written with the folder.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.FinishableWrapperOutputStream;
import org.tukaani.xz.LZMA2InputStream;
import org.tukaani.xz.LZMA2Options;

/**
 * 7z's LZMA2 method. Its one property byte gives the dictionary size.
 */
class Lzma2Coder extends Coder
{
	public static final long METHOD_ID = 0x21;

	public Lzma2Coder(CoderInfo info) {
		super(info);
	}

	@Override
	public InputStream decode(InputStream in, long outSize) throws IOException {
		byte[] props = info.properties;
		if (props == null || props.length < 1 || (props[0] & 0xFF) > 40)
			throw new IOException("LZMA2 properties invalid");
		int p = props[0] & 0xFF;
		// Sizes alternate between 2 and 3 times a power of two: p=16 gives 2<<19 = 1 MiB and p=17
		// gives 3<<19 = 1.5 MiB, while 40 takes the largest value.
		long dictSize = p == 40 ? 0xFFFFFFFFL : (2L | (p & 1)) << (p / 2 + 11);
		// The min keeps the size within int range before the cast.
		return new LZMA2InputStream(in, (int) Math.min(dictSize, LZMA2InputStream.DICT_SIZE_MAX));
	}

	/**
	 * Writes raw LZMA2 with its end marker. The encoder's window follows the given property
	 * (at most 8 MiB); without one a 1 MiB dictionary is used and the property is filled in.
	 */
	@Override
	public OutputStream encode(OutputStream out) throws IOException {
		byte[] props = info.properties;
		long dictSize = 1 << 20;
		if (props != null && props.length >= 1 && (props[0] & 0xFF) <= 40) {
			int p = props[0] & 0xFF;
			dictSize = p == 40 ? 0xFFFFFFFFL : (2L | (p & 1)) << (p / 2 + 11);
		} else {
			int p = 0;
			// Finds the smallest byte whose size reaches the 1 MiB default; the loop stops at
			// p=16, whose size is exactly 1 << 20.
			while ((2L | (p & 1)) << (p / 2 + 11) < dictSize)
				p++;
			info.properties = new byte[] { (byte) p };
		}
		LZMA2Options options = new LZMA2Options();
		// The window is held between the library's minimum and its default, so a large stored size
		// such as p=40 still encodes with the default window while the header keeps the stored
		// byte.
		options.setDictSize((int) Math.max(LZMA2Options.DICT_SIZE_MIN, Math.min(dictSize, LZMA2Options.DICT_SIZE_DEFAULT)));
		return options.getOutputStream(new FinishableWrapperOutputStream(out));
	}
}
