package IxroLia;

import java.io.IOException;
import java.io.InputStream;

import org.tukaani.xz.LZMAInputStream;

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
		int dictSize = (props[1] & 0xFF) | (props[2] & 0xFF) << 8 | (props[3] & 0xFF) << 16 | (props[4] & 0xFF) << 24;
		return new LZMAInputStream(in, outSize, props[0], dictSize);
	}
}
