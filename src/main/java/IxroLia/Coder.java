/*
 * Base for 7z coders. create picks the subclass whose METHOD_ID equals the info's method id and
 * returns null for any other id, so callers must check for null. Subclasses must supply decode,
 * while encode and the password hooks default to failing or doing nothing. Only coders that
 * override those hooks can write archives or take a password.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A 7z method that turns a folder's in-stream into its out-stream.
 */
abstract class Coder
{
	protected CoderInfo info;// method id and properties as the header gives them

	protected Coder(CoderInfo info) {
		this.info = info;
	}

	/**
	 * Returns the coder for the method, or null if the method is not supported. Each coder both
	 * decodes and encodes; an encoder takes its settings from the info's properties when given.
	 */
	public static Coder create(CoderInfo info, boolean forEncoding) {
		if (info.id == CopyCoder.METHOD_ID)
			return new CopyCoder(info);
		if (info.id == LzmaCoder.METHOD_ID)
			return new LzmaCoder(info);
		if (info.id == Lzma2Coder.METHOD_ID)
			return new Lzma2Coder(info);
		if (info.id == AesCoder.METHOD_ID)
			return new AesCoder(info);
		return null;
	}

	public boolean isEncrypted() {
		return false;
	}

	/**
	 * Does nothing here; coders that need a password override it.
	 */
	public void setPassword(String password) {
	}

	/**
	 * Returns a stream that yields the decoded data of in, outSize bytes.
	 */
	public abstract InputStream decode(InputStream in, long outSize) throws IOException;

	/**
	 * Returns a stream that encodes what is written to it into out; closing it finishes the
	 * coder's data and closes out.
	 */
	public OutputStream encode(OutputStream out) throws IOException {
		// Coders that do not override this cannot encode, and the message names the method id.
		throw new IOException("Unsupported method: " + info.id);
	}

	/**
	 * Returns the properties to write for the coder; an encoder fills them when it starts.
	 */
	public byte[] getProperties() {
		// Missing properties read as an empty array, never null; otherwise the info's own array is
		// returned, not a copy.
		return info.properties == null ? new byte[0] : info.properties;
	}
}
