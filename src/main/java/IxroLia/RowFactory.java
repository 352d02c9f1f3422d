package IxroLia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the rows that the system tables return.
 */
public final class RowFactory
{
	private RowFactory()
	{
	}

	/** An empty row that keeps its values in the order they are set. */
	public static Row newRow()
	{
		return new MapRow();
	}

	private static final class MapRow implements Row
	{
		private final Map<String, Object> values = new LinkedHashMap<String, Object>();

		@Override
		public void set(String column, Object value)
		{
			values.put(column, value);
		}

		@Override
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
}
