package IxroLia;

/**
 * Raised by the stream decoders on malformed or truncated input. Unchecked, since it is thrown
 * from read, decode and close without a throws clause.
 */
public class StreamException extends RuntimeException {
	// Error code of the (code, message) form; 0 otherwise
	private final int code;

	public StreamException(String message) {
		super(message);
		code = 0;
	}

	public StreamException(int code, String message) {
		super(message);
		this.code = code;
	}

	public StreamException(Throwable cause) {
		super(cause == null ? null : PlatformUtils.describe(cause), cause);
		code = 0;
	}
}
