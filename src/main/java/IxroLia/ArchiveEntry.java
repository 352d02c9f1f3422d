/*
 * Describes one 7z entry as it is read or written: metadata flags, the source stream to pack and
 * the packed size, with a shallow clone.
 */
package IxroLia;

import java.io.InputStream;

/**
 * An entry of a 7z archive: a file or a directory.
 */
class ArchiveEntry implements Cloneable
{
	public String name;
	public long size = 0;
	public boolean isDir = false;
	public int crc = 0;
	public boolean crcDefined = false;
	public boolean hasAttributes = false;
	public int attributes = 0;
	public long modifiedTime = 0;// milliseconds, 0 if undefined
	public InputStream input = null;// the data to write, read by FolderInputStream
	public long packedSize = 0;// bytes the writer packed the entry's folder into

	/**
	 * Returns true if the entry has data in a folder; directories and empty files have none.
	 */
	public boolean hasStream() {
		// An empty file has size 0, so it takes no folder stream even though it is a file.
		return !isDir && size > 0;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone copies the fields, so a clone shares the same input stream.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalException(e);
		}
	}
}
