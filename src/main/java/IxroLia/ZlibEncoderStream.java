/*
 * Compresses to zlib format at the default level; with nowrap false, the Deflater adds the header
 * and trailer.
 */
package IxroLia;

import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * Writes zlib data (RFC 1950); the Deflater writes the header and the Adler-32 trailer itself.
 */
public class ZlibEncoderStream extends EncoderStream
{
	public ZlibEncoderStream(OutputStream out)
	{
		super(out);
		deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
	}
}
