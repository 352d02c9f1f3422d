/*
 * Stores 7z header flags as a list of Booleans; anySet tells whether any flag is true.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * List of flags read from a 7z header (defined CRCs, empty streams, attributes present, ...).
 */
class BitVector extends ArrayList<Boolean>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Returns true if at least one flag is set.
	 */
	public boolean anySet() {
		// Returns false for an empty list.
		for (Boolean b : this) {
			if (b)
				return true;
		}
		return false;
	}
}
