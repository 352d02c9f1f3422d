package IxroLia;

/**
 * A rule that TableDefinition.applyRule applies to a table.
 */
public class TableRule
{
}
