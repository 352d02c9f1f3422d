package IxroLia;

/**
 * A connection that a system table reads its rows through.
 */
public interface DataConnection
{
}
