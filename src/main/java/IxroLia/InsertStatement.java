/*
 * An INSERT statement that adds nothing to DmlStatement beyond its table.
 */
package IxroLia;

/**
 * INSERT INTO table (column, ...) VALUES (value, ...).
 */
public class InsertStatement extends DmlStatement
{
	public InsertStatement(TableName table)
	{
		super(table);
	}
}
