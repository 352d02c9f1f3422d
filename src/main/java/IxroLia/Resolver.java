/*
 * Defines the lookup of DataItem results for a Query, given an alternative item.
 */
package IxroLia;

public interface Resolver 
{

DataItem[] resolve(Query query, DataItem alternatives) throws DatabaseException;

}
