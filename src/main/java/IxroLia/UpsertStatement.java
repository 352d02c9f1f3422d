/*
 * Marks an UPSERT on the given table, passing the table to the base statement.
 */
package IxroLia;

/**
 * UPSERT INTO table (column, ...) VALUES (value, ...): an insert that updates the row when it exists.
 */
public class UpsertStatement extends DmlStatement
{
	public UpsertStatement(TableName table)
	{
		super(table);
	}
}
