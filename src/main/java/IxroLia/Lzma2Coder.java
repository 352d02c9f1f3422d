package IxroLia;

import java.io.IOException;
import java.io.InputStream;

import org.tukaani.xz.LZMA2InputStream;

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
		long dictSize = p == 40 ? 0xFFFFFFFFL : (2L | (p & 1)) << (p / 2 + 11);
		return new LZMA2InputStream(in, (int) Math.min(dictSize, LZMA2InputStream.DICT_SIZE_MAX));
	}
}
