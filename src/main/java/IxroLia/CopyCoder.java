/*
 * Both directions hand back the given stream itself. decode ignores outSize, so no length limit or
 * check is applied.
 */
package IxroLia;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 7z's Copy method: the data is stored as it is.
 */
class CopyCoder extends Coder
{
	public static final long METHOD_ID = 0x00;

	public CopyCoder(CoderInfo info) {
		super(info);
	}

	@Override
	public InputStream decode(InputStream in, long outSize) {
		return in;
	}

	@Override
	public OutputStream encode(OutputStream out) {
		return out;
	}
}
