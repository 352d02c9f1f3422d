package IxroLia;

import java.io.ByteArrayOutputStream;

/**
 * Keeps a folder's unpacked data in memory.
 */
class MemoryOutput extends ByteArrayOutputStream implements FolderOutput
{
	/**
	 * @param name the buffer's name; the archive code passes ""
	 */
	public MemoryOutput(String name) {
		super();
	}
}
