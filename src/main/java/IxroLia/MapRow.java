/*
 * Stores a row's values by column name, in insertion order.
 */
package IxroLia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rows that RowFactory makes: values by column name, kept in the order they are set.
 */
public class MapRow implements Row
{
	/**
	 * Setting a column again replaces its value but keeps its first position, so toString prints
	 * like {id=1, name=x}.
	 */
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	@Override
	public void set(String column, Object value)
	{
		values.put(column, value);
	}

	/** The value set for the column, or null. */
	public Object get(String column)
	{
		return values.get(column);
	}

	@Override
	public String toString()
	{
		return values.toString();
	}
}
