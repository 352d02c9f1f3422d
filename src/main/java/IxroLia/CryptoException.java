/*
 * Checked wrapper. The cause constructor uses PlatformUtils.describe of the cause as its message
 * and keeps the cause chained.
 */
package IxroLia;

/**
 * Raised when a cryptographic algorithm is unavailable or fails.
 */
public class CryptoException extends Exception
{
	public CryptoException(String message)
	{
		super(message);
	}

	public CryptoException(Throwable cause)
	{
		super(cause == null ? null : PlatformUtils.describe(cause), cause);
	}
}
