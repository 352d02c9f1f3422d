/*
 * Runtime exception carrying an int code that getCode reads back. The cause-only constructor sets
 * code 220 and takes its message from PlatformUtils.describe, so a wrapped cause without a message
 * still yields readable text.
 */
package IxroLia;

/**
 * An unchecked failure that carries a numeric error code beside its message.
 */
public class CodedException extends RuntimeException
{
	private int code;

	public CodedException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	/** Wraps a failure of the crypto layer (code 220). */
	public CodedException(Throwable cause)
	{
		this(cause, 220, describe(cause));
	}

	public CodedException(Throwable cause, int code, String message)
	{
		super(message, cause);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	/** A message for any exception: its own, or its class name when it has none. */
	public static String describe(Throwable t)
	{
		return PlatformUtils.describe(t);
	}
}
