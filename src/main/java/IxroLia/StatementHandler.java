/*
 * Marker handler type that adds no members to Handler.
 */
package IxroLia;

public abstract interface StatementHandler extends Handler
{
}
