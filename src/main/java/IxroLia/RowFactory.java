/*
 * Hands out new, empty rows for the system tables to fill; each is backed by a MapRow.
 */
package IxroLia;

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
}
