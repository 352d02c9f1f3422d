package IxroLia;

/**
 * An object of a schema, such as a table definition.
 */
public interface SchemaObject
{
}
