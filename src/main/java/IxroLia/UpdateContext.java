/*
 * Records, per source entry index, whether the entry is dropped and what new data and time replace
 * it, and applies the replacements to entry copies through updateEntry. It also serves as the
 * password cache, giving one password to every folder and storing derived keys by password. As a
 * progress listener it ignores writes. closeStream drains a finished archive stream into the
 * output given at construction.
 */
package IxroLia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * What a DataFileDefragmenter keeps and changes of its source archive: the entries to drop, new
 * data for entries, and the source's password. It caches the keys derived from passwords and hands an archive built in memory to the output stream given here.
 */
class UpdateContext implements PasswordCache, ProgressListener
{
	private String password;
	private OutputStream output;
	/**
	 * Indices of source entries left out; isIncluded is true for any index not added here.
	 */
	private HashSet<Integer> excluded = new HashSet<Integer>();
	/**
	 * newData and newTimes are filled together by replace, so a key in one is always in the other.
	 */
	private HashMap<Integer, byte[]> newData = new HashMap<Integer, byte[]>();
	private HashMap<Integer, Long> newTimes = new HashMap<Integer, Long>();
	/**
	 * Keys stored by putKey, looked up by the exact password text.
	 */
	private HashMap<String, byte[]> keys = new HashMap<String, byte[]>();
	private OutputTarget outputTarget = null;
	private OutputFile outputFile = null;

	/**
	 * @param password the source archive's password (null if none)
	 * @param output where an archive written without a target path goes (may be null)
	 */
	public UpdateContext(String password, OutputStream output) {
		this.password = password;
		this.output = output;
	}

	/**
	 * Drops the entry with the source index from the copy.
	 */
	public void exclude(int index) {
		excluded.add(index);
	}

	/**
	 * Gives the entry with the source index (one that has data) new data and time.
	 */
	public void replace(int index, byte[] data, long modified) {
		// Replacing the same index again overwrites both the data and the time.
		newData.put(index, data);
		newTimes.put(index, modified);
	}

	public boolean isIncluded(int index) {
		return !excluded.contains(index);
	}

	public boolean isChanged(int index) {
		return newData.containsKey(index);
	}

	/**
	 * Puts the new data and time on the copy of a replaced entry; other entries stay as they are.
	 */
	public void updateEntry(ArchiveEntry entry) {
		// Directories and entries without a stream are left alone, even if their index was
		// replaced.
		if (!(entry instanceof FileEntry) || !entry.hasStream() || !isChanged(((FileEntry) entry).index))
			return;
		int index = ((FileEntry) entry).index;
		// Each call creates a fresh stream over the new bytes, so the entry reads from the start.
		entry.input = new ByteArrayInputStream(newData.get(index));
		entry.size = newData.get(index).length;
		entry.modifiedTime = newTimes.get(index);
		// The stored CRC belongs to the old data, so it is marked undefined for the new data.
		entry.crcDefined = false;
	}

	public void setOutputTarget(OutputTarget target) {
		this.outputTarget = target;
	}

	public OutputTarget getOutputTarget() {
		return outputTarget;
	}

	public void setOutputFile(OutputFile file) {
		this.outputFile = file;
	}

	public OutputFile getOutputFile() {
		return outputFile;
	}

	@Override
	public String getPassword(int folderIndex) {
		// The folder index is ignored: every folder gets the one password of the source archive.
		return password;
	}

	@Override
	public byte[] getKey(String password) {
		return keys.get(password);
	}

	@Override
	public void putKey(String password, byte[] key) {
		keys.put(password, key);
	}

	/**
	 * Copies what is left to read of a finished output to the output stream, if one was given.
	 */
	public void closeStream(ArchiveStream stream) {
		if (output == null)
			return;
		byte[] buffer = new byte[8192];
		try {
			// Reads until read returns zero or less; the output is flushed but not closed.
			for (int n; (n = stream.read(buffer, 0, buffer.length)) > 0;)
				output.write(buffer, 0, n);
			output.flush();
		} catch (IOException e) {
			// An IOException is rethrown wrapped in ArchiveException.
			throw new ArchiveException(e);
		}
	}

	/**
	 * The writer reports each byte it writes; the context keeps no progress of its own.
	 */
	@Override
	public void onWrite(byte[] data, int offset, int length) {
	}
}
