/*
 * Hands out parameter numbers in sequence: the first call returns 0, the next 1, and so on.
 */
package IxroLia;

/**
 * State shared by the term rewrites of one pass: the number of the next parameter, so that the
 * parameters made across the whole tree are numbered once.
 */
public class RewriteState
{
	private int nextParameter;

	public int nextParameter()
	{
		return nextParameter++;
	}
}
