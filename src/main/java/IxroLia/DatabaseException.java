/*
 * Checked exception pairing a category string with the message and an optional cause. The
 * two-argument constructor passes a null cause, and DateValue raises it with category "DateValue".
 */
package IxroLia;

/**
 * A checked error of the data provider, with the category (a function name, "Connection", ...)
 * it was raised under.
 */
public class DatabaseException extends Exception
{
	private final String category;

	public DatabaseException(String category, String message)
	{
		this(category, message, null);
	}

	public DatabaseException(String category, String message, Throwable cause)
	{
		super(message, cause);
		this.category = category;
	}

	public String getCategory()
	{
		return category;
	}
}
