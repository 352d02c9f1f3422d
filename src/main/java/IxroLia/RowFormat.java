/*
 * Reads the member-name and state columns of a replica-status query from a SELECT statement's
 * select list, as document paths. of() resolves the second and third select items. Each must be a
 * plain column, and its qualifier picks the table among the FROM table and the joins before
 * ResultDecoder.pathOf turns the column name into a path.
 */
package IxroLia;

/**
 * The columns of a replica-status row as the select list names them: the second item is the
 * member's name, the third its state. Each is the column's path in the collection's documents,
 * taken in the table its qualifier names (the FROM table when it names none).
 */
class RowFormat
{
	public final String nameColumn;
	public final String stateColumn;

	private RowFormat(String nameColumn, String stateColumn)
	{
		this.nameColumn = nameColumn;
		this.stateColumn = stateColumn;
	}

	public static RowFormat of(SelectStatement node) throws DatabaseException
	{
		return new RowFormat(columnPath(node, 1), columnPath(node, 2));
	}

	private static String columnPath(SelectStatement node, int index) throws DatabaseException
	{
		// Index 1 is the second item, so the message shows index + 1: a two-item select list fails
		// on the state column with "Item 3".
		if(index >= node.getTerms().size() || !(node.getTerms().get(index) instanceof ColumnReference))
			throw new DatabaseException("Query", "Item " + (index + 1) + " of the select list is not a column.");
		ColumnReference column = (ColumnReference)node.getTerms().get(index);
		TableReference table = node.getChild();
		// Every join whose alias matches the qualifier replaces the table, so the last matching
		// join wins; with no match the FROM table stays.
		for(JoinClause join : node.getJoins())
			if(PlatformUtils.matches(join.getTable().getAlias(), column.getQualifier()))
				table = join.getTable();
		return ResultDecoder.pathOf(table, column.getName());
	}
}
