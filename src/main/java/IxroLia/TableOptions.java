package IxroLia;

/**
 * Further options of a table definition, set with TableDefinition.setOptions.
 */
public class TableOptions
{
}
