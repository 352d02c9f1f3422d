/*
 * Tests ArchiveWriter by writing the same four entries to a file, an output stream or a listener,
 * then reading the result with commons-compress's SevenZFile and with ArchiveReader. A write
 * always runs writeSignatureHeader, then addEntry for each entry, then writeArchive, then
 * closeOutput. Stream and listener output gets its start header patched from getHeaderBytes before
 * it is read. Cases cover header compression and encryption, the rules for when the header is
 * packed, identical bytes from all three outputs, and per-entry encryption.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Writes 7z archives with ArchiveWriter and reads them back with ArchiveReader and with
 * commons-compress's SevenZFile.
 */
class ArchiveWriterTest
{
	/**
	 * The shared modification time; both read helpers assert that every entry has it.
	 */
	static final long MTIME = 1700000000000L;
	private static final byte[] TEXT = "hello\n".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] BIG = "0123456789 abcdefghij\n".repeat(300).getBytes(StandardCharsets.US_ASCII);

	@TempDir
	Path dir;

	/**
	 * With null data, the entry gets no size or input, as a directory needs; attributes are 0x10
	 * for directories and 0x20 for files.
	 */
	static FileEntry entry(String name, byte[] data, boolean isDir) {
		FileEntry e = new FileEntry();
		e.name = name;
		e.isDir = isDir;
		e.hasAttributes = true;
		e.attributes = isDir ? 0x10 : 0x20;
		e.modifiedTime = MTIME;
		if (data != null) {
			e.size = data.length;
			e.input = new ByteArrayInputStream(data);
		}
		return e;
	}

	/** a.txt and big.bin with data, e.txt empty, d a directory. */
	private static void writeEntries(ArchiveWriter w, boolean compress, boolean encrypt, String password) {
		// The signature header comes first, then the entries, then writeArchive with the compress,
		// encrypt and password options.
		w.writeSignatureHeader();
		w.addEntry(entry("a.txt", TEXT, false));
		w.addEntry(entry("big.bin", BIG, false));
		w.addEntry(entry("e.txt", new byte[0], false));
		w.addEntry(entry("d", null, true));
		w.writeArchive(compress, encrypt, password);
	}

	private byte[] writeToFile(boolean compress, boolean encrypt, String password) throws IOException {
		File file = dir.resolve("w" + System.nanoTime() + ".7z").toFile();
		// A RandomAccessFile output; closeOutput must run before the file is read back.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		ArchiveWriter w = new ArchiveWriter(raf, null, null);
		writeEntries(w, compress, encrypt, password);
		w.closeOutput();
		return Files.readAllBytes(file.toPath());
	}

	private static byte[] writeToStream(boolean compress, boolean encrypt, String password) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ArchiveWriter w = new ArchiveWriter(out, null, null);
		writeEntries(w, compress, encrypt, password);
		w.closeOutput();
		byte[] bytes = out.toByteArray();
		// Stream output cannot be rewound, so the 24 bytes after the signature and version are
		// overwritten with getHeaderBytes().
		System.arraycopy(w.getHeaderBytes(), 0, bytes, 8, 24);
		return bytes;
	}

	/** Name -> data (null for a directory) as SevenZFile reads them; checks every time on the way. */
	static Map<String, byte[]> readWithCommons(byte[] archive, String password) throws IOException {
		Map<String, byte[]> result = new LinkedHashMap<String, byte[]>();
		// Reads from memory; a password is set only when one is given.
		SevenZFile.Builder builder = SevenZFile.builder().setByteArray(archive);
		if (password != null)
			builder.setPassword(password);
		try (SevenZFile z = builder.get()) {
			for (SevenZArchiveEntry e; (e = z.getNextEntry()) != null;) {
				assertTrue(e.getHasLastModifiedDate(), e.getName());
				assertEquals(MTIME, e.getLastModifiedDate().getTime(), e.getName());
				byte[] data = new byte[(int) e.getSize()];
				// Reads until the array is full or read returns no more; an empty file leaves a
				// zero-length array.
				for (int off = 0, n; off < data.length && (n = z.read(data, off, data.length - off)) > 0;)
					off += n;
				result.put(e.getName(), e.isDirectory() ? null : data);
			}
		}
		return result;
	}

	/** Name -> data (null for a directory) as ArchiveReader reads them; checks every time on the way. */
	static Map<String, byte[]> readWithReader(ArchiveReader reader, SeekableInputStream stream) {
		Map<String, byte[]> result = new LinkedHashMap<String, byte[]>();
		for (FileEntry e : reader.files) {
			assertEquals(MTIME, e.modifiedTime, e.name);
			// Every entry is put first, so empty files that belong to no folder still appear, in
			// file order; folder data then overwrites their values in place.
			result.put(e.name, e.isDir ? null : new byte[0]);
		}
		for (int i = 0; i < reader.folders.size(); i++) {
			Folder folder = reader.folders.get(i);
			// Uses the password the reader was opened with, and no cache.
			ArchiveReader.applyPassword(folder, i, null, true, reader.getPassword());
			MemoryOutput out = new MemoryOutput("");
			ArchiveReader.decodeFolder(folder, folder.packStreams, "", stream, out);
			byte[] data = out.toByteArray();
			int pos = 0;
			for (int index : folder.fileIndices) {
				FileEntry e = reader.files.get(index);
				byte[] part = new byte[(int) e.size];
				System.arraycopy(data, pos, part, 0, part.length);
				pos += part.length;
				result.put(e.name, part);
			}
			// Every decoded byte must go to an entry.
			assertEquals(data.length, pos);
		}
		return result;
	}

	private static ArchiveReader open(SeekableInputStream stream, String password) {
		ArchiveReader reader = new ArchiveReader(stream, password);
		reader.readDatabase();
		return reader;
	}

	private static void assertEntries(Map<String, byte[]> read) {
		assertEquals(List.of("a.txt", "big.bin", "e.txt", "d"), new ArrayList<String>(read.keySet()));
		assertArrayEquals(TEXT, read.get("a.txt"));
		assertArrayEquals(BIG, read.get("big.bin"));
		assertArrayEquals(new byte[0], read.get("e.txt"));
		// Directories map to null in both read helpers.
		assertEquals(null, read.get("d"));
	}

	/**
	 * An empty CSV field is passed as null, so the two unencrypted rows have no password. The rows
	 * cover plain output to a file, compressed to a stream, compressed and encrypted to a file,
	 * and encrypted only to a stream.
	 */
	@ParameterizedTest
	@CsvSource({ "false, false, , false", "true, false, , true", "true, true, secret, false",
			"false, true, secret, true" })
	void writesArchiveThatBothReadersRead(boolean compress, boolean encrypt, String password, boolean stream)
			throws IOException {
		byte[] archive = stream ? writeToStream(compress, encrypt, password) : writeToFile(compress, encrypt, password);

		assertEntries(readWithCommons(archive, password));
		SeekableInputStream in = new SeekableInputStream(archive);
		ArchiveReader reader = open(in, password);
		// The header is packed whenever it is compressed or encrypted.
		assertEquals(compress || encrypt, reader.packedHeader);
		assertEquals(encrypt, reader.encryptedHeader);
		// Only a.txt and big.bin have data, so there are two folders.
		assertEquals(2, reader.folders.size());
		assertEquals(BIG.length, reader.files.get(1).size);
		assertTrue(reader.files.get(3).isDir);
		assertEntries(readWithReader(reader, in));
	}

	@Test
	void encryptedHeaderNeedsItsPassword() throws IOException {
		byte[] archive = writeToFile(false, true, "secret");
		// commons-compress fails with an IOException on a wrong password.
		assertThrows(IOException.class, () -> readWithCommons(archive, "wrong"));
		ArchiveException e = assertThrows(ArchiveException.class, () -> open(new SeekableInputStream(archive), null));
		// ArchiveReader without a password fails with 105.
		assertEquals(105, e.getCode());
	}

	@Test
	void headerCompressionRules() throws IOException {
		// Encrypting without a password only compresses the header.
		ArchiveReader reader = open(new SeekableInputStream(writeToFile(false, true, "")), null);
		assertTrue(reader.packedHeader);
		assertFalse(reader.encryptedHeader);

		// A single file is never worth a compressed header.
		File file = dir.resolve("one.7z").toFile();
		ArchiveWriter w = new ArchiveWriter(new RandomAccessFile(file, "rw"), null, null);
		w.writeSignatureHeader();
		w.addEntry(entry("a.txt", TEXT, false));
		w.writeArchive(true, false, null);
		w.closeOutput();
		byte[] archive = Files.readAllBytes(file.toPath());
		// compress was true, yet the header is stored unpacked.
		assertFalse(open(new SeekableInputStream(archive), null).packedHeader);
		assertArrayEquals(TEXT, readWithCommons(archive, null).get("a.txt"));

		// An empty archive has no header to encode, so asking for encryption leaves it readable.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ArchiveWriter empty = new ArchiveWriter(out, null, null);
		empty.writeSignatureHeader();
		empty.writeArchive(false, true, "secret");
		byte[] bytes = out.toByteArray();
		// Patched the same way as in writeToStream.
		System.arraycopy(empty.getHeaderBytes(), 0, bytes, 8, 24);
		// Zero entries, even though a password was given.
		assertEquals(0, open(new SeekableInputStream(bytes), "secret").files.size());
	}

	@Test
	void streamAndListenerGiveTheFileBytes() throws IOException {
		byte[] fromFile = writeToFile(true, false, null);
		// The file output and the patched stream output are equal byte for byte.
		assertArrayEquals(fromFile, writeToStream(true, false, null));

		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// The two-argument constructor takes a listener that receives every written byte.
		ArchiveWriter w = new ArchiveWriter(seen::write, null);
		writeEntries(w, true, false, null);
		byte[] bytes = seen.toByteArray();
		System.arraycopy(w.getHeaderBytes(), 0, bytes, 8, 24);
		// After the same patch, the listener's bytes equal the file's bytes.
		assertArrayEquals(fromFile, bytes);
	}

	@Test
	void encryptsEntriesWithTheArchivePassword() throws IOException {
		File file = dir.resolve("enc.7z").toFile();
		// The third constructor argument is the password used for entries marked encrypted.
		ArchiveWriter w = new ArchiveWriter(new RandomAccessFile(file, "rw"), null, "pw");
		w.writeSignatureHeader();
		FileEntry e = entry("a.txt", TEXT, false);
		e.encrypted = true;
		w.addEntry(e);
		w.addEntry(entry("big.bin", BIG, false));
		// No header password is given, so the reader below opens without one.
		w.writeArchive(false, false, null);
		w.closeOutput();
		byte[] archive = Files.readAllBytes(file.toPath());

		Map<String, byte[]> read = readWithCommons(archive, "pw");
		assertArrayEquals(TEXT, read.get("a.txt"));
		assertArrayEquals(BIG, read.get("big.bin"));
		ArchiveReader reader = open(new SeekableInputStream(archive), null);
		// Only the folder of the marked entry uses encryption; big.bin stays plain.
		assertTrue(reader.folders.get(0).usesEncryption());
		assertFalse(reader.folders.get(1).usesEncryption());
		// A wrong password fails in commons-compress.
		assertThrows(IOException.class, () -> readWithCommons(archive, "wrong"));
	}
}
