/*
 * A plain growable list of packed-stream records, serializable with a fixed version.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * List of the packed streams of a 7z archive.
 */
class PackStreamList extends ArrayList<PackStream>
{
	private static final long serialVersionUID = 1L;
}
