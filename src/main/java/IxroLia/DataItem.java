package IxroLia;

/**
 * One item that a Resolver returns for a query.
 */
public interface DataItem
{
}
