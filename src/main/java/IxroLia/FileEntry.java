/*
 * Carries the per-entry state of a 7z archive entry and converts between Windows FILETIME values
 * and Java milliseconds.
 */
package IxroLia;

/**
 * An entry as ArchiveReader reads it and ArchiveWriter writes it: the fields only the reader fills,
 * and the encrypted flag, which also marks an entry for the writer to encrypt.
 */
class FileEntry extends ArchiveEntry
{
	public long createdTime = 0;
	public long accessTime = 0;
	public long startPos = 0;
	public int index = 0;// position in the archive's file list
	public boolean encrypted = false;

	/**
	 * Converts a Windows FILETIME (100 ns units since 1601) to Java milliseconds; 0 stays 0.
	 */
	public static long toTime(long fileTime) {
		if (fileTime == 0)
			return 0;
		// Dividing by 10000 turns 100 ns units into milliseconds; e.g. FILETIME 116444736010000000
		// gives 1000.
		return fileTime / 10000L - 11644473600000L;
	}

	/**
	 * Converts Java milliseconds to a Windows FILETIME; the inverse of toTime.
	 */
	public static long toFileTime(long time) {
		// Unlike toTime, 0 does not stay 0: it maps to 116444736000000000.
		return (time + 11644473600000L) * 10000L;
	}
}
