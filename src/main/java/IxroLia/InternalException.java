/*
 * An unchecked exception that wraps a cause and uses PlatformUtils.describe of that cause as its
 * message.
 */
package IxroLia;

/**
 * An unchecked wrapper for a failure that a method cannot declare.
 */
public class InternalException extends RuntimeException
{
	public InternalException(Throwable cause)
	{
		super(cause == null ? null : PlatformUtils.describe(cause), cause);
	}
}
