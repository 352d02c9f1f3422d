/*
 * An unchecked error of 7z reading and writing. Its optional code stays 0 unless the two-argument
 * constructor sets it.
 */
package IxroLia;

/**
 * Raised when a 7z archive cannot be read or written. Unchecked, so archive code can throw it
 * from any depth; the optional code tells some causes apart (105: password missing, 250: unsupported
 * method).
 */
public class ArchiveException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	private int code = 0;

	public ArchiveException(String message)
	{
		super(message);
	}

	public ArchiveException(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public ArchiveException(Throwable cause)
	{
		// A null cause gives a null message; otherwise PlatformUtils.describe supplies the
		// message.
		super(cause == null ? null : PlatformUtils.describe(cause), cause);
	}

	/**
	 * Returns the error code given at construction, or 0.
	 */
	public int getCode()
	{
		return code;
	}
}
