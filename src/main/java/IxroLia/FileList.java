/*
 * Holds a 7z archive's entries in list order; it adds no behaviour to ArrayList.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * List of the entries of a 7z archive.
 */
class FileList extends ArrayList<FileEntry>
{
	private static final long serialVersionUID = 1L;
}
