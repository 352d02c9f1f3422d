/*
 * Marks an UPDATE on the given table; the base class keeps the table.
 */
package IxroLia;

/**
 * UPDATE table SET column = value, ... [WHERE condition].
 */
public class UpdateStatement extends DmlStatement
{
	public UpdateStatement(TableName table)
	{
		super(table);
	}
}
