/*
 * Holds a 7z archive's folders in list order; it adds no behaviour to ArrayList.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * List of the folders of a 7z archive.
 */
class FolderList extends ArrayList<Folder>
{
	private static final long serialVersionUID = 1L;
}
