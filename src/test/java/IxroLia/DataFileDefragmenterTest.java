/*
 * Tests DataFileDefragmenter, which rewrites an encrypted 7z archive into a new one. It drops or
 * replaces entries chosen by index in an UpdateContext and can append new entries. Each test
 * writes the result to a file or an output stream, then reads it back both with
 * ArchiveWriterTest.readWithCommons and with ArchiveReader. The checks compare entry names, order
 * and content against the generated line data. They also cover the encrypted header, the folder
 * count, that a folder untouched by exclusions keeps its packed bytes, and that a source opened
 * without its password is refused.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Copies archives with DataFileDefragmenter and reads the copies back. defrag-source.7z was made
 * with 7-Zip 26.02 from the files a, b, c, d, f, g.txt (each "X line N\n" for N = 0..19, X the
 * file's letter), the empty e.txt and the directory dir, all with the time 1700000000 s:
 * <pre>
 *   7zz a -psecret -mhe=on -m0=LZMA2 -ms=2f defrag-source.7z a.txt b.txt c.txt d.txt f.txt g.txt e.txt dir
 * </pre>
 * Its entries are dir, e.txt, a.txt ... g.txt (indices 0-7), in three LZMA2+AES folders {a, b},
 * {c, d} and {f, g}.
 */
class DataFileDefragmenterTest
{
	/**
	 * JUnit injects a new temporary directory for each test and removes it afterwards.
	 */
	@TempDir
	Path dir;

	/**
	 * Builds the expected bytes in US-ASCII, matching both the files in the resource archive and
	 * the entries the stream test writes.
	 */
	private static byte[] lines(char letter) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 20; i++)
			text.append(letter).append(" line ").append(i).append('\n');
		return text.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] source() throws IOException {
		// The resource is read again on every call, so each reader gets its own byte array.
		try (InputStream in = DataFileDefragmenterTest.class.getResourceAsStream("defrag-source.7z")) {
			return in.readAllBytes();
		}
	}

	/**
	 * Returns the still compressed and encrypted bytes of the folder's first pack stream, read
	 * from its offset. The int cast limits this to pack streams that fit in one array.
	 */
	private static byte[] packed(ArchiveReader reader, SeekableInputStream stream, int folder) throws IOException {
		PackStream ps = reader.folders.get(folder).packStreams.get(0);
		stream.seek(ps.offset);
		byte[] data = new byte[(int) ps.size];
		stream.read(data, 0, data.length);
		return data;
	}

	@Test
	void copiesEncryptedArchiveWithoutDroppedEntries() throws IOException {
		Path target = dir.resolve("copy.7z");
		// The password lets the context encrypt whatever has to be repacked. No output stream is
		// given here, so defragment writes to the path passed to it.
		UpdateContext context = new UpdateContext("secret", null);
		context.exclude(3);// b.txt: one entry of the first folder
		context.exclude(4);// c.txt and d.txt: the whole second folder
		context.exclude(5);
		new DataFileDefragmenter(new ArchiveOptions(source()), "secret").defragment(context, target.toString());
		byte[] copy = Files.readAllBytes(target);

		Map<String, byte[]> read = ArchiveWriterTest.readWithCommons(copy, "secret");
		// The entries that keep data come first in folder order (a, f, g), followed by the entries
		// without data (dir, e.txt). This is the reverse of their order in the source.
		assertEquals(List.of("a.txt", "f.txt", "g.txt", "dir", "e.txt"), new ArrayList<String>(read.keySet()));
		assertArrayEquals(lines('a'), read.get("a.txt"));
		assertArrayEquals(lines('f'), read.get("f.txt"));
		assertArrayEquals(lines('g'), read.get("g.txt"));
		assertArrayEquals(new byte[0], read.get("e.txt"));
		// The directory reads back as null content, which tells it apart from the empty e.txt and
		// its zero-length array.
		assertEquals(null, read.get("dir"));

		SeekableInputStream in = new SeekableInputStream(copy);
		ArchiveReader reader = new ArchiveReader(in, "secret");
		reader.readDatabase();
		assertTrue(reader.encryptedHeader);
		// Only the folder holding a.txt and the untouched {f, g} folder remain. The {c, d} folder
		// is gone completely.
		assertEquals(2, reader.folders.size());
		assertTrue(reader.folders.get(0).usesEncryption());
		// ArchiveReader and readWithCommons must agree on the set of entries.
		assertEquals(read.keySet(), ArchiveWriterTest.readWithReader(reader, in).keySet());

		// The untouched folder is copied as it was packed.
		SeekableInputStream sourceIn = new SeekableInputStream(source());
		ArchiveReader sourceReader = new ArchiveReader(sourceIn, "secret");
		sourceReader.readDatabase();
		// Source folder 2 and copy folder 1 are byte-equal, so the kept folder was carried over as
		// packed bytes and not recompressed.
		assertArrayEquals(packed(sourceReader, sourceIn, 2), packed(reader, in, 1));
	}

	@Test
	void sourceNeedsItsPassword() {
		ArchiveException e = assertThrows(ArchiveException.class,
				() -> new DataFileDefragmenter(new ArchiveOptions(source()), null));
		assertEquals(105, e.getCode());
	}

	@Test
	void replacesAndAddsEntriesIntoAStream() throws IOException {
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		// A two-entry source is written to memory. Its entries are added unencrypted, and the
		// password given to writeArchive is the one the readers below need.
		ArchiveWriter w = new ArchiveWriter(plain, null, null);
		w.writeSignatureHeader();
		w.addEntry(ArchiveWriterTest.entry("a.txt", lines('a'), false));
		w.addEntry(ArchiveWriterTest.entry("b.txt", lines('b'), false));
		w.writeArchive(false, true, "pw");
		byte[] source = plain.toByteArray();
		// writeSignatureHeader ran before any entry was written, so the 24 bytes after the first 8
		// are copied in from getHeaderBytes once writeArchive is done.
		System.arraycopy(w.getHeaderBytes(), 0, source, 8, 24);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		UpdateContext context = new UpdateContext("pw", out);
		// Entry 0, a.txt, gets the x lines as its content and keeps its name.
		context.replace(0, lines('x'), ArchiveWriterTest.MTIME);
		DataFileDefragmenter defragmenter = new DataFileDefragmenter(new ArchiveOptions(source), "pw");
		// The result goes to the context's stream, so the path is left empty. The newEntry calls
		// must come between prepareDefrag and finish.
		defragmenter.prepareDefrag(context, "");
		// An added entry marked encrypted takes the source's password.
		defragmenter.newEntry(true, 0, "n.txt", 0x20, new ByteArrayInputStream(lines('n')), lines('n').length, ArchiveWriterTest.MTIME, 0);
		// An entry with a null stream and size 0 reads back as null content, as a directory does.
		defragmenter.newEntry(false, 1, "sub", 0x10, null, 0, ArchiveWriterTest.MTIME, 0);
		defragmenter.finish();

		Map<String, byte[]> read = ArchiveWriterTest.readWithCommons(out.toByteArray(), "pw");
		// The replaced entry keeps its place, and the added entries follow in the order of the
		// calls.
		assertEquals(List.of("a.txt", "b.txt", "n.txt", "sub"), new ArrayList<String>(read.keySet()));
		assertArrayEquals(lines('x'), read.get("a.txt"));
		assertArrayEquals(lines('b'), read.get("b.txt"));
		assertArrayEquals(lines('n'), read.get("n.txt"));
		assertEquals(null, read.get("sub"));
		ArchiveReader reader = new ArchiveReader(new SeekableInputStream(out.toByteArray()), "pw");
		reader.readDatabase();
		assertTrue(reader.encryptedHeader);
		// The added n.txt, the third entry, is stored encrypted although the source's own entries
		// were not.
		assertTrue(reader.files.get(2).encrypted);
	}
}
