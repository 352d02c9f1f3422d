/*
 * A plain ArrayList of byte arrays; serialVersionUID is fixed because ArrayList is Serializable.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * List of the external data blocks a 7z header may refer to.
 */
class DataVector extends ArrayList<byte[]>
{
	private static final long serialVersionUID = 1L;
}
