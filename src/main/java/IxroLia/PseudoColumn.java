/*
 * A column definition that adds nothing to ColumnDefinition; its type alone sets it apart from
 * stored columns.
 */
package IxroLia;

/**
 * A column that a query may give a value for but that no row holds, such as an input of a
 * system table; it follows the table's own columns.
 */
public class PseudoColumn extends ColumnDefinition
{
	public PseudoColumn(int index, String name, int type, int size)
	{
		super(index, name, type, size);
	}
}
