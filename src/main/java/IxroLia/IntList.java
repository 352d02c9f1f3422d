/*
 * An ArrayList of boxed Integer values with no added behavior.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * List of int values of a 7z header (indices, counts, CRCs).
 */
class IntList extends ArrayList<Integer>
{
	private static final long serialVersionUID = 1L;
}
