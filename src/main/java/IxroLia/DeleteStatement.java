package IxroLia;

/**
 * DELETE FROM table [WHERE condition].
 */
public class DeleteStatement extends DmlStatement
{
	public DeleteStatement(TableName table)
	{
		super(table);
	}
}
