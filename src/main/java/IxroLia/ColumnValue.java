/*
 * Mutable holder whose value stays text whatever the type code says, so callers do the conversion.
 */
package IxroLia;

/**
 * A column name with a value, as text, and its type (a java.sql.Types code).
 */
public class ColumnValue
{
	public String name;
	public String value;
	public int type;

	public ColumnValue(String name, String value, int type)
	{
		this.name = name;
		this.value = value;
		this.type = type;
	}
}
