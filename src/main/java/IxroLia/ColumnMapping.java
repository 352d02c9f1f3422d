/*
 * Keeps the source and three column paths in the fixed order id, name, state. The child-table path
 * is taken from the id column alone, while getField splits any column by its last dot.
 */
package IxroLia;

/**
 * The columns a ResultCursor reads, in order. Each column is a dotted path inside the collection's
 * documents: the part before the last dot is the child table the rows come from (an array such as
 * "members"; empty for the documents themselves), the last part is the field read in each row.
 */
class ColumnMapping
{
	public final MutableAddress source;
	public final String[] columns;

	public ColumnMapping(MutableAddress source, String idColumn, String nameColumn, String stateColumn)
	{
		this.source = source;
		this.columns = new String[] { idColumn, nameColumn, stateColumn };
	}

	/** The child-table path of the first column: "members" for "members._id". */
	String getTablePath()
	{
		int dot = this.columns[0].lastIndexOf('.');
		// A column without a dot, such as "_id", belongs to the documents themselves and gives an
		// empty path.
		return dot < 0 ? "" : this.columns[0].substring(0, dot);
	}

	/** The field read for the column in each row: "_id" for "members._id". */
	String getField(int column)
	{
		// lastIndexOf returns -1 when there is no dot, so +1 keeps the whole name: "_id" stays
		// "_id".
		return this.columns[column].substring(this.columns[column].lastIndexOf('.') + 1);
	}
}
