/*
 * Presents the entries of a folder as one input stream for FolderEncoder. read pulls from the
 * current entry's source and moves to the next entry when it is used up, and nextEntry stores the
 * finished entry's byte count and CRC before switching. Entries with their own input are read to
 * its end; the others take exactly their recorded size from the update context's output file, one
 * after another.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;

/**
 * The data of a folder's entries in a row, as the folder encoder reads it. An entry's data comes
 * from its own input; an entry without one takes its size in bytes from the update context's
 * output file, where the defragmenter put the decoded data it keeps. Each entry's size and CRC
 * are set as its data is read.
 */
class FolderInputStream extends InputStream implements ArchiveStream
{
	private final Folder folder;
	private final FileList files;
	private final ProgressListener listener;
	private int next = 0;// position in folder.fileIndices of the next entry
	private FileEntry entry = null;
	private ArchiveStream source = null;
	private long remaining = 0;// bytes still to take from an output file, -1 when reading to the end
	private long size = 0;
	private Crc32 crc = null;

	public FolderInputStream(Folder folder, FileList files, ProgressListener listener) {
		this.folder = folder;
		this.files = files;
		this.listener = listener;
	}

	/**
	 * Moves to the next entry; returns false after the last.
	 */
	private boolean nextEntry() {
		// Sizes and CRCs are written back only here, so the last entry's values are set by the
		// nextEntry call that returns false.
		if (entry != null) {
			entry.size = size;
			entry.crc = crc.getValue();
			entry.crcDefined = true;
			entry = null;
		}
		if (next >= folder.fileIndices.size())
			return false;
		entry = files.get(folder.fileIndices.get(next++));
		size = 0;
		crc = new Crc32();
		if (entry.input != null) {
			// The entry's InputStream is adapted through its read method; remaining -1 means read
			// until it ends.
			source = entry.input::read;
			remaining = -1;
		} else if (listener instanceof UpdateContext && ((UpdateContext) listener).getOutputFile() != null) {
			source = ((UpdateContext) listener).getOutputFile();
			// The output file is shared, so each entry takes exactly its size and the next entry
			// starts where this one stopped.
			remaining = entry.size;
		} else {
			throw new ArchiveException("No data for entry " + entry.name);
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// A zero-length request returns 0 without moving to another entry.
		if (len == 0)
			return 0;
		for (;;) {
			// Also reached at once for a zero-size entry from the output file, which then ends
			// without a read.
			if (entry == null || remaining == 0) {
				if (!nextEntry())
					return -1;
				continue;
			}
			// For a fixed-size source the request is capped at remaining, so it never reads into
			// the next entry's bytes.
			int n = source.read(b, off, remaining < 0 ? len : (int) Math.min(len, remaining));
			if (n < 0) {
				// Running out before the recorded size is an error; for an entry's own input the
				// end simply finishes the entry.
				if (remaining > 0)
					throw new ArchiveException("Data of entry " + entry.name + " truncated");
				remaining = 0;
				continue;
			}
			crc.update(b, off, n);
			size += n;
			// Only a fixed-size source counts down; -1 is left as it is.
			if (remaining > 0)
				remaining -= n;
			return n;
		}
	}

	@Override
	public void close() {
		// Only drops the references; the sources themselves are not closed here.
		entry = null;
		source = null;
	}
}
