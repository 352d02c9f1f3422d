/*
 * Opens the source archive of a DataFileDefragmenter as a seekable stream over a file path or a
 * byte array.
 */
package IxroLia;

import java.io.IOException;

/**
 * The source archive a DataFileDefragmenter reads, from a file or from memory.
 */
class ArchiveOptions extends SeekableInputStream
{
	public ArchiveOptions(String path) throws IOException {
		super(path);
	}

	public ArchiveOptions(byte[] data) throws IOException {
		super(data);
	}
}
