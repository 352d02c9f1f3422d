/*
 * Tests ArchiveJob in both directions: extract writes .Z output from data or a file, and create
 * decodes .Z from bytes or a file. The tests cover commons-compress reading the output, an
 * externally made sample, output names derived from the archive name, aborting at entry start,
 * data reaching the progress listener, configuration keys, and the error codes thrown.
 */
package IxroLia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.apache.commons.compress.compressors.z.ZCompressorInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveJobTest {
	@TempDir
	Path dir;

	/** Text with repeats and noise, long enough to take the LZW codes from 9 to 16 bits. */
	private static byte[] sampleData(int lines) {
		StringBuilder text = new StringBuilder();
		// A fixed seed makes the data the same on every run.
		Random random = new Random(7);
		for (int i = 1; i <= lines; i++)
			text.append("line ").append(i).append(": the quick brown fox ").append(random.nextInt(100000)).append('\n');
		return text.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static byte[] compress(byte[] data) {
		// With both listeners null, extract with data and an output stream compresses into memory.
		ArchiveJob job = new ArchiveJob(null, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		job.setData(data);
		job.setOutputStream(out);
		job.extract();
		return out.toByteArray();
	}

	@Test
	void extractWritesDotZThatCommonsCompressReads() throws Exception {
		byte[] data = sampleData(40000);
		byte[] z = compress(data);
		assertEquals(0x1F, z[0] & 0xFF);
		assertEquals(0x9D, z[1] & 0xFF);
		// The repetitive text must at least halve in size.
		assertTrue(z.length < data.length / 2);
		try (InputStream in = new ZCompressorInputStream(new ByteArrayInputStream(z))) {
			assertArrayEquals(data, in.readAllBytes());
		}
		// Empty input yields three bytes, only the .Z header.
		assertEquals(3, compress(new byte[0]).length);
	}

	@Test
	void filesRoundTripWithDerivedNames() throws Exception {
		byte[] data = sampleData(3000);
		Path plain = dir.resolve("logs.tar");
		Files.write(plain, data);
		Path archive = dir.resolve("logs.tar.Z");

		ArchiveJob job = new ArchiveJob(null, null);
		// With a file name and an archive file set, extract reads logs.tar and writes logs.tar.Z.
		job.setFileName(plain.toString());
		job.setArchiveFile(archive.toString());
		job.extract();
		Files.delete(plain);

		// reset clears the earlier names; with only the archive set, create writes to the archive
		// name without .Z.
		job.reset();
		job.setArchiveFile(archive.toString());
		job.create();
		assertArrayEquals(data, Files.readAllBytes(plain));

		Path other = dir.resolve("data.bin");
		Files.copy(archive, other);
		job.reset();
		job.setArchiveFile(other.toString());
		job.create();
		// An archive name without .Z gets .uncompressed appended for the output.
		assertArrayEquals(data, Files.readAllBytes(dir.resolve("data.bin.uncompressed")));
	}

	@Test
	void createDecodesOutsideSampleFromBytes() throws Exception {
		// src/test/resources/sample.txt.Z: sampleText() below written by ncompress 4.2.4.6,
		// `compress -c sample.txt > sample.txt.Z`.
		StringBuilder text = new StringBuilder();
		// Rebuilds the text that the resource holds, for comparison with what create writes.
		for (int i = 1; i <= 40; i++)
			text.append("line ").append(i).append(": the quick brown fox jumps over the lazy dog ").append(i * i).append('\n');
		byte[] archive;
		try (InputStream in = getClass().getResourceAsStream("/sample.txt.Z")) {
			archive = in.readAllBytes();
		}
		Path out = dir.resolve("sample.txt");
		ArchiveJob job = new ArchiveJob(null, null);
		job.setArchiveBytes(archive);
		job.setFileName(out.toString());
		job.create();
		assertEquals(text.toString(), Files.readString(out));
	}

	@Test
	void createStopsWhenTheStartListenerAborts() throws Exception {
		Path out = dir.resolve("kept.txt");
		Files.write(out, new byte[] { 1, 2, 3 });
		// The override sets abort at entry start, so create must stop before it touches the output
		// file.
		ArchiveJob job = new ArchiveJob(null, null) {
			@Override
			protected void fireEntryStart(int index, boolean[] abort) {
				abort[0] = true;
			}
		};
		job.setArchiveBytes(compress(sampleData(10)));
		job.setFileName(out.toString());
		job.create();
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(out));
	}

	@Test
	void settingsSendDataToTheProgressEvent() {
		byte[] data = sampleData(500);
		ByteArrayOutputStream events = new ByteArrayOutputStream();
		// The second listener receives decoded chunks; writing them to a byte stream collects all
		// the output.
		ArchiveJob job = new ArchiveJob(null, (ChunkListener) events::write);
		job.config("FileComment=nightly logs");
		// Settings are read back with a different case from the one used to set them.
		assertEquals("nightly logs", job.config("filecomment"));
		job.config("WriteToProgressEvent=true");
		assertEquals("true", job.config("writetoprogressevent"));
		job.setArchiveBytes(compress(data));
		job.create();
		// With WriteToProgressEvent on, the chunks given to the listener add up to the original
		// data.
		assertArrayEquals(data, events.toByteArray());
		assertThrows(ArchiveComponentException.class, () -> job.config("NoSuchSetting"));
	}

	@Test
	void errorCodes() throws Exception {
		ArchiveJob job = new ArchiveJob(null, null);
		Path archive = dir.resolve("out.Z");
		job.setFileName(dir.resolve("missing.txt").toString());
		job.setArchiveFile(archive.toString());
		// A missing input file gives 111, and no archive file is left behind.
		assertEquals(111, assertThrows(ArchiveComponentException.class, job::extract).getCode());
		assertFalse(Files.exists(archive));

		job.reset();
		// After reset, create with nothing set gives 119.
		assertEquals(119, assertThrows(ArchiveComponentException.class, job::create).getCode());

		job.setData(new byte[] { 1, 2, 3 });
		job.setArchiveFile(dir.resolve("no/such/dir/out.Z").toString());
		// An archive path in a directory that does not exist gives 112.
		assertEquals(112, assertThrows(ArchiveComponentException.class, job::extract).getCode());

		// A listener that sets new data while extract runs finds the component busy.
		ArchiveJob[] self = new ArchiveJob[1];
		// The array lets the listener refer to the job being constructed; its chunk callback calls
		// setData in the middle of extract.
		self[0] = new ArchiveJob((ChunkListener) (buffer, offset, length) -> self[0].setData(new byte[0]), null);
		self[0].setData(sampleData(10));
		self[0].setOutputStream(new ByteArrayOutputStream());
		assertEquals(125, assertThrows(ArchiveComponentException.class, self[0]::extract).getCode());
		// Once extract has failed, setData is accepted again.
		self[0].setData(new byte[0]);
	}
}
