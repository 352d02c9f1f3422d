/*
 * Tests ArchiveReader against archives written here by commons-compress and two resource archives
 * made by 7-Zip. Each test opens a reader with readDatabase and checks the listed entries. It then
 * decodes every folder with applyPassword and decodeFolder and slices the output into entries by
 * size. Cases cover the COPY, LZMA and LZMA2 methods, packed and encrypted headers, a zeroed start
 * header, per-password key caching, CRC failure, an unsupported method, an empty archive, and
 * input that is not an archive.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads 7z archives made by commons-compress's SevenZOutputFile, and two made by 7-Zip 26.02:
 * <pre>
 *   src/a.txt "hello, 7z\n", src/empty.txt (empty), src/docs/b.txt (40 lines "line N of the second file\n")
 *   cd src &amp;&amp; 7zz a -m0=LZMA lzma-header.7z *                          (LZMA-packed header)
 *   cd src &amp;&amp; 7zz a -psecret -mhe=on -m0=LZMA2 encrypted-header.7z *  (AES-encrypted header)
 * </pre>
 */
class ArchiveReaderTest
{
	/**
	 * Every written entry gets this modification time in milliseconds, which the tests compare
	 * with modifiedTime.
	 */
	private static final long MTIME = 1700000000000L;
	/**
	 * A 22-byte line repeated 300 times, giving 6600 bytes of repetitive text.
	 */
	private static final byte[] BIG = "0123456789 abcdefghij\n".repeat(300).getBytes(StandardCharsets.US_ASCII);

	@TempDir
	Path dir;

	/** Writes an archive; a name ending in "/" is a directory, every other name takes the next content. */
	private File archive(SevenZMethod method, String password, Object... namesAndContents) throws IOException {
		// nanoTime keeps file names distinct when one test writes several archives.
		File file = dir.resolve("test" + System.nanoTime() + ".7z").toFile();
		// A password selects the constructor that encrypts the content.
		try (SevenZOutputFile out = password == null ? new SevenZOutputFile(file)
				: new SevenZOutputFile(file, password.toCharArray())) {
			out.setContentCompression(method);
			// Names and contents alternate, except after directories. For "a.txt", data, "dir/",
			// "dir/b.txt", data, the loop reads indices 0–1, then 2, then 3–4.
			for (int i = 0; i < namesAndContents.length; i++) {
				SevenZArchiveEntry e = new SevenZArchiveEntry();
				String name = (String) namesAndContents[i];
				// The trailing slash only marks a directory; the stored name drops it.
				e.setName(name.endsWith("/") ? name.substring(0, name.length() - 1) : name);
				e.setLastModifiedDate(new Date(MTIME));
				e.setDirectory(name.endsWith("/"));
				out.putArchiveEntry(e);
				if (!e.isDirectory())
					out.write((byte[]) namesAndContents[++i]);
				out.closeArchiveEntry();
			}
		}
		return file;
	}

	/**
	 * readDatabase must run before files and folders are read.
	 */
	private static ArchiveReader open(SeekableInputStream stream, String password) {
		ArchiveReader reader = new ArchiveReader(stream, password);
		reader.readDatabase();
		return reader;
	}

	private static SeekableInputStream resource(String name) throws IOException {
		// A name without a leading slash is resolved relative to this class's package.
		try (InputStream in = ArchiveReaderTest.class.getResourceAsStream(name)) {
			// The whole resource is held in memory for a byte-array SeekableInputStream.
			return new SeekableInputStream(in.readAllBytes());
		}
	}

	/** Decodes every folder and splits it into its entries, checking each entry's CRC where the archive gives one. */
	private static Map<String, byte[]> extract(ArchiveReader reader, SeekableInputStream stream, String password,
			PasswordCache cache) {
		Map<String, byte[]> result = new LinkedHashMap<String, byte[]>();
		for (int i = 0; i < reader.folders.size(); i++) {
			Folder folder = reader.folders.get(i);
			// The password must be applied before the folder is decoded; the flag passed is true
			// exactly when no cache is given.
			ArchiveReader.applyPassword(folder, i, cache, cache == null, password);
			MemoryOutput out = new MemoryOutput("");
			// The whole folder is decoded into memory at once.
			ArchiveReader.decodeFolder(folder, folder.packStreams, "", stream, out);
			byte[] data = out.toByteArray();
			int pos = 0;
			// Entries of a folder lie back to back in its output: sizes 5 and 6600 take bytes 0–5
			// and 5–6605.
			for (int k = 0; k < folder.fileIndices.size(); k++) {
				FileEntry entry = reader.files.get(folder.fileIndices.get(k));
				byte[] bytes = Arrays.copyOfRange(data, pos, pos + (int) entry.size);
				pos += bytes.length;
				// An entry with no stored CRC is taken unchecked.
				if (entry.crcDefined) {
					CRC32 crc = new CRC32();
					crc.update(bytes);
					assertEquals(entry.crc, (int) crc.getValue(), entry.name);
				}
				result.put(entry.name, bytes);
			}
			// Every decoded byte must belong to some entry of the folder.
			assertEquals(data.length, pos);
		}
		return result;
	}

	private static List<String> names(ArchiveReader reader) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < reader.files.size(); i++)
			names.add(reader.files.get(i).name + (reader.files.get(i).isDir ? "/" : ""));
		return names;
	}

	@Test
	void listsAndExtractsLzma2Archive() throws IOException {
		File file = archive(SevenZMethod.LZMA2, null, "a.txt", "alpha".getBytes(), "empty.txt", new byte[0],
				"dir/", "dir/b.txt", BIG);
		SeekableInputStream stream = new SeekableInputStream(file.getPath());
		ArchiveReader reader = open(stream, null);

		// Entries come back in the order written, directories included.
		assertEquals(List.of("a.txt", "empty.txt", "dir/", "dir/b.txt"), names(reader));
		FileEntry big = reader.files.get(3);
		assertEquals(BIG.length, big.size);
		assertEquals(MTIME, big.modifiedTime);
		assertFalse(big.encrypted);
		assertEquals(0, reader.files.get(1).size);
		// A zero-size entry is still a file, not a directory.
		assertFalse(reader.files.get(1).isDir);
		// Archives from SevenZOutputFile are read with an unpacked header.
		assertFalse(reader.packedHeader);
		// Only a.txt and dir/b.txt have data, so only they get folders.
		assertEquals(2, reader.folders.size());
		assertEquals(Lzma2Coder.METHOD_ID, reader.folders.get(1).coderInfos.get(0).id);

		Map<String, byte[]> data = extract(reader, stream, null, null);
		// Entries with no data belong to no folder, so they never reach the map.
		assertEquals(List.of("a.txt", "dir/b.txt"), new ArrayList<String>(data.keySet()));
		assertArrayEquals("alpha".getBytes(), data.get("a.txt"));
		assertArrayEquals(BIG, data.get("dir/b.txt"));
		reader.close();
	}

	@Test
	void extractsCopyAndLzmaArchives() throws IOException {
		// The method name labels failing assertions.
		for (SevenZMethod method : new SevenZMethod[] { SevenZMethod.COPY, SevenZMethod.LZMA }) {
			File file = archive(method, null, "one", BIG, "two", "second".getBytes());
			SeekableInputStream stream = new SeekableInputStream(file.getPath());
			Map<String, byte[]> data = extract(open(stream, null), stream, null, null);
			assertArrayEquals(BIG, data.get("one"), method.name());
			assertArrayEquals("second".getBytes(), data.get("two"), method.name());
			stream.close();
		}
	}

	@Test
	void packStreamGivesStoredBytes() throws IOException {
		File file = archive(SevenZMethod.COPY, null, "one", BIG);
		SeekableInputStream stream = new SeekableInputStream(file.getPath());
		ArchiveReader reader = open(stream, null);
		PackStream packStream = reader.folders.get(0).packStreams.get(0);
		assertEquals(BIG.length, packStream.size);
		// With COPY, the pack stream holds the stored bytes unchanged.
		assertArrayEquals(BIG, reader.getPackStream(packStream).readAllBytes());
		reader.close();
	}

	@Test
	void readsLzmaPackedHeaderOf7zip() throws IOException {
		SeekableInputStream stream = resource("lzma-header.7z");
		ArchiveReader reader = open(stream, null);
		assertTrue(reader.packedHeader);
		assertFalse(reader.encryptedHeader);
		// 7-Zip lists these entries in this order, with the directory first.
		assertEquals(List.of("docs/", "empty.txt", "a.txt", "docs/b.txt"), names(reader));
		assertTrue(reader.files.get(2).crcDefined);
		// Only the low byte of attributes is compared.
		assertEquals(0x20, reader.files.get(2).attributes & 0xFF);
		Map<String, byte[]> data = extract(reader, stream, null, null);
		assertEquals("hello, 7z\n", new String(data.get("a.txt"), StandardCharsets.US_ASCII));
		assertEquals(1070, data.get("docs/b.txt").length);
	}

	@Test
	void headerIsFoundFromTheEndWhenStartHeaderIsZero() throws IOException {
		byte[] bytes;
		try (InputStream in = ArchiveReaderTest.class.getResourceAsStream("lzma-header.7z")) {
			bytes = in.readAllBytes();
		}
		// Zeros every byte after the eight signature and version bytes up to offset 32, so the
		// header has to be found from the end of the file.
		Arrays.fill(bytes, 8, 32, (byte) 0);
		SeekableInputStream stream = new SeekableInputStream(bytes);
		ArchiveReader reader = open(stream, null);
		assertEquals(List.of("docs/", "empty.txt", "a.txt", "docs/b.txt"), names(reader));
		assertEquals(1070, extract(reader, stream, null, null).get("docs/b.txt").length);
	}

	@Test
	void encryptedHeaderNeedsTheRightPassword() throws IOException {
		SeekableInputStream stream = resource("encrypted-header.7z");
		// The header itself is encrypted, so the password is needed just to list the entries.
		ArchiveReader reader = open(stream, "secret");
		assertTrue(reader.encryptedHeader);
		assertEquals(List.of("docs/", "empty.txt", "a.txt", "docs/b.txt"), names(reader));
		assertTrue(reader.files.get(3).encrypted);
		Map<String, byte[]> data = extract(reader, stream, "secret", null);
		assertEquals("hello, 7z\n", new String(data.get("a.txt"), StandardCharsets.US_ASCII));

		// A wrong password fails while the header is read.
		assertThrows(ArchiveException.class, () -> open(resource("encrypted-header.7z"), "wrong"));
		ArchiveException e = assertThrows(ArchiveException.class, () -> open(resource("encrypted-header.7z"), null));
		// No password gives code 105, the same code that an empty folder password gives in a later
		// test.
		assertEquals(105, e.getCode());
	}

	@Test
	void encryptedFoldersDeriveOneKeyPerPassword() throws IOException {
		File file = archive(SevenZMethod.LZMA2, "pw", "one", BIG, "two", "second".getBytes());
		SeekableInputStream stream = new SeekableInputStream(file.getPath());
		// The header opens without a password, while the entries are marked encrypted.
		ArchiveReader reader = open(stream, null);
		assertTrue(reader.files.get(0).encrypted);
		assertEquals(2, reader.folders.size());

		Map<String, byte[]> keys = new HashMap<String, byte[]>();
		int[] derived = new int[1];
		// A cache that always answers "pw" and counts how often a key is stored.
		PasswordCache cache = new PasswordCache() {
			public String getPassword(int folderIndex) {
				return "pw";
			}

			public byte[] getKey(String password) {
				return keys.get(password);
			}

			public void putKey(String password, byte[] key) {
				derived[0]++;
				keys.put(password, key);
			}
		};
		Map<String, byte[]> data = extract(reader, stream, null, cache);
		assertArrayEquals(BIG, data.get("one"));
		assertArrayEquals("second".getBytes(), data.get("two"));
		// The two folders share one password, so the key is derived for the first and reused for
		// the second.
		assertEquals(1, derived[0]);

		// Without a cache, the given wrong password is used and decoding fails.
		assertThrows(ArchiveException.class, () -> extract(reader, stream, "wrong", null));

		ArchiveException e = assertThrows(ArchiveException.class,
				() -> ArchiveReader.applyPassword(reader.folders.get(0), 0, null, true, ""));
		assertEquals(105, e.getCode());
		reader.close();
	}

	@Test
	void damagedDataFailsTheCrcCheck() throws IOException {
		File file = archive(SevenZMethod.COPY, null, "one", BIG);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// Byte 100 of the stored data, which begins right after the 32-byte signature header
			// because COPY stores it unchanged.
			raf.seek(32 + 100);
			raf.write('#');
		}
		SeekableInputStream stream = new SeekableInputStream(file.getPath());
		ArchiveReader reader = open(stream, null);
		// The header is untouched, so listing still works.
		assertEquals(List.of("one"), names(reader));
		// An ArchiveException rather than an assertion failure shows that the reader's own CRC
		// check fired during decodeFolder, before the helper's check.
		ArchiveException e = assertThrows(ArchiveException.class, () -> extract(reader, stream, null, null));
		assertTrue(e.getMessage().contains("CRC"), e.getMessage());
		reader.close();
	}

	@Test
	void unknownMethodIsRejected() throws IOException {
		File file = archive(SevenZMethod.BZIP2, null, "one", BIG);
		ArchiveReader reader = open(new SeekableInputStream(file.getPath()), null);
		// BZIP2 folders are listed, but applyPassword rejects them with code 250 before any
		// decoding.
		ArchiveException e = assertThrows(ArchiveException.class,
				() -> ArchiveReader.applyPassword(reader.folders.get(0), 0, null, true, null));
		assertEquals(250, e.getCode());
		reader.close();
	}

	@Test
	void emptyArchiveAndNonArchive() throws IOException {
		// No names and contents: an archive with no entries at all.
		File file = archive(SevenZMethod.LZMA2, null);
		ArchiveReader reader = open(new SeekableInputStream(file.getPath()), null);
		assertEquals(0, reader.files.size());
		assertEquals(0, reader.folders.size());
		reader.close();

		byte[] junk = "This is not a 7z archive, it is plain text.".getBytes();
		// Plain text is rejected as an archive.
		assertThrows(ArchiveException.class, () -> open(new SeekableInputStream(junk), null));
	}
}
