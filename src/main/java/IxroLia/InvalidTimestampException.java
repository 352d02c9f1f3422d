/*
 * A DatabaseException for timestamp parse failures, passing "Timestamp" along with the message.
 */
package IxroLia;

/**
 * Raised when a timestamp value cannot be parsed.
 */
public class InvalidTimestampException extends DatabaseException
{
	public InvalidTimestampException(String message)
	{
		super("Timestamp", message);
	}
}
