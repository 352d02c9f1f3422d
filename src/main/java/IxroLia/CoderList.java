/*
 * Ordered list of a folder's Coder objects, kept in insertion order.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * List of the coders of a 7z folder.
 */
class CoderList extends ArrayList<Coder>
{
	private static final long serialVersionUID = 1L;
}
