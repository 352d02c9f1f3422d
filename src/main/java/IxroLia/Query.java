package IxroLia;

/**
 * A query that a Resolver resolves into items.
 */
public interface Query
{
}
