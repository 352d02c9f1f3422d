package IxroLia;

/**
 * What a visitor pass carries from node to node; the passes so far need nothing in it.
 */
public class VisitContext
{
}
