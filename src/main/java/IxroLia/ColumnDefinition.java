/*
 * Immutable description of one column. All four values are fixed at construction and only read
 * through getters, and the type is an int code from java.sql.Types, not a name.
 */
package IxroLia;

/**
 * A column of a table: its position, name, type (a java.sql.Types code) and size.
 */
public class ColumnDefinition
{
	private final int index;
	private final String name;
	private final int type;
	private final int size;

	public ColumnDefinition(int index, String name, int type, int size)
	{
		this.index = index;
		this.name = name;
		this.type = type;
		this.size = size;
	}

	public int getIndex()
	{
		return index;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}

	public int getSize()
	{
		return size;
	}
}
