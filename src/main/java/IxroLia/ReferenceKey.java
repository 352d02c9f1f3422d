package IxroLia;

/**
 * The key that TableDefinition.findChild and findParent look a related table up by.
 */
public class ReferenceKey
{
}
