package IxroLia;

/**
 * A handler; StatementHandler is a marker that extends it.
 */
public interface Handler
{
}
