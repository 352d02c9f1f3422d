package IxroLia;

/**
 * One result row: a value is set and read by column name.
 */
public interface Row
{
	void set(String column, Object value);

	/** The value set for the column, or null. */
	Object get(String column);
}
