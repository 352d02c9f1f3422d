/*
 * Receives a decoded folder as a stream of chunks and splits it at entry boundaries, using the
 * sizes of the folder's entries in fileIndices order. The data of each kept, unchanged entry is
 * copied to the update context's output target, and the rest is skipped.
 */
package IxroLia;

/**
 * Splits a decoded source folder into its entries and hands the data of each entry that is kept
 * unchanged to the update context's output target; removed and changed entries are skipped.
 */
class FolderExtractor implements FolderOutput
{
	private final Folder folder;
	private final FileList files;
	private final UpdateContext context;
	private int next = 0;// position in folder.fileIndices of the next entry
	private int index = -1;// the current entry's index in files
	private long remaining = 0;// bytes of the current entry still to come

	public FolderExtractor(Folder folder, FileList files, UpdateContext context) {
		this.folder = folder;
		this.files = files;
		this.context = context;
	}

	@Override
	public void write(byte[] data, int offset, int length) {
		while (length > 0) {
			// A loop, not an if, so entries of size 0 are passed over without taking any bytes.
			while (remaining == 0) {
				// Bytes after the last entry are dropped.
				if (next >= folder.fileIndices.size())
					return;
				index = folder.fileIndices.get(next++);
				remaining = files.get(index).size;
			}
			// A 10-byte chunk with 4 bytes left of the current entry handles 4 here, then moves to
			// the next entry for the other 6.
			int n = (int) Math.min(length, remaining);
			if (context.isIncluded(index) && !context.isChanged(index) && context.getOutputTarget() != null)
				context.getOutputTarget().write(data, offset, n);
			offset += n;
			length -= n;
			remaining -= n;
		}
	}
}
