/*
 * Builds the FileEntry for one item and registers it with the archive writer in a single call.
 */
package IxroLia;

import java.io.InputStream;

/**
 * Makes the entries a defragmenter adds to the archive it writes.
 */
class EntryFactory
{
	/**
	 * Adds an entry to the writer: a directory when type is 1, else a file whose size bytes come
	 * from input (an empty file when size is 0). With encrypt set the entry's folder is encrypted
	 * with the writer's password. modified is in milliseconds, 0 if undefined.
	 */
	public static ArchiveEntry create(ArchiveWriter writer, String path, UpdateContext context, boolean encrypt,
			int type, String name, int attributes, InputStream input, long size, long modified) {
		FileEntry entry = new FileEntry();
		entry.name = name;
		// Only type 1 makes a directory, and a directory always gets size 0, whatever size was
		// passed.
		entry.isDir = type == 1;
		// Attributes are always marked as present, even when attributes is 0.
		entry.hasAttributes = true;
		entry.attributes = attributes;
		entry.size = entry.isDir ? 0 : size;
		entry.input = input;
		entry.modifiedTime = modified;
		// EntryCoders reads this flag to add the AES coder to the entry's folder.
		entry.encrypted = encrypt;
		writer.addEntry(entry);
		return entry;
	}
}
