/*
 * Reads a flat string table as fixed-width records and finds a record by its key.
 */
package IxroLia;

/**
 * The connection-property catalogue of DriverMetadata: a flat array in which every property takes
 * 14 consecutive strings, the connection-string key at field 10.
 */
public class PropertyDescriptorSet
{
	public static final int FIELDS = 14;
	public static final int KEY = 10;

	private final String[] values;

	public PropertyDescriptorSet(String[] values)
	{
		this.values = values;
	}

	/** The number of records. */
	public int size()
	{
		// Integer division drops any trailing strings that don't fill a whole record.
		return values.length / FIELDS;
	}

	public String get(int record, int field)
	{
		// For example, record 2, field 10 is values[38].
		return values[record * FIELDS + field];
	}

	/** The index of the record whose key matches ignoring case, or -1. */
	public int find(String key)
	{
		for (int i = 0; i < size(); i++)
		{
			// The first match wins; a null key never matches, so it gives -1.
			if (PlatformUtils.matches(get(i, KEY), key))
				return i;
		}
		return -1;
	}
}
