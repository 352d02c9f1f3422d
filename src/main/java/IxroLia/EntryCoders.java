/*
 * Fills a folder's coder list for a new entry: an LZMA coder first, then an encrypting AES coder
 * when the entry is marked encrypted, so the compressed data is what gets encrypted.
 */
package IxroLia;

/**
 * Chooses the coders an ArchiveWriter packs an entry's folder with: LZMA, then 7z's AES for an
 * entry marked encrypted (the writer's password is set on it when the folder is encoded).
 */
class EntryCoders
{
	public static void setUp(FileEntry entry, ProgressListener listener, Folder folder) {
		folder.coders.add(new LzmaCoder(CoderInfo.fromId(LzmaCoder.METHOD_ID)));
		if (entry.encrypted)
			folder.coders.add(new AesCoder(true));
	}
}
