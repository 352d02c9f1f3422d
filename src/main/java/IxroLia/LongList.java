/*
 * A plain growable list of Long values, serializable with a fixed version.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * List of long values of a 7z header (sizes, times).
 */
class LongList extends ArrayList<Long>
{
	private static final long serialVersionUID = 1L;
}
