/*
 * Lets a system table fill one result row by setting each value under its column name.
 */
package IxroLia;

/**
 * One result row: a value is set by column name.
 */
public interface Row
{
	void set(String column, Object value);
}
