/*
 * Unchecked error of the stream decoders; the cause constructor takes its message from
 * PlatformUtils.describe and keeps the cause.
 */
package IxroLia;

/**
 * Raised by the stream decoders on malformed or truncated input. Unchecked, since it is thrown
 * from read, decode and close without a throws clause.
 */
public class StreamException extends RuntimeException {
	public StreamException(String message) {
		super(message);
	}

	/** The code is not kept; the message tells the error. */
	public StreamException(int code, String message) {
		super(message);
	}

	public StreamException(Throwable cause) {
		super(PlatformUtils.describe(cause), cause);
	}
}
