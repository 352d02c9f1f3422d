/*
 * Wraps LzwCodec for one stream at a time. extract compresses an input stream, or the file named
 * by fileName, into callerOutput or a file named by archiveFile. create decompresses
 * archiveStream, or the archiveFile file, into a file named by fileName when writeToFile is set.
 * The inherited state field is 2 while extract runs and 3 while create runs, then is set to 1 or 0
 * in their finally blocks. The setters and both operations refuse with code 125 while isBusy()
 * reports true.
 */
package IxroLia;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ArchiveJob extends ArchiveComponent implements ChunkRelay {
	private InputStream input;

	private String fileComment;

	private String fileName;

	private byte data[];

	public ArchiveJob(Object codecListener, Object listener) {
		super(listener);
		input = null;
		fileComment = "";
		fileName = "";
		data = EMPTY;

		// The codec listener is kept only when it implements ChunkListener; otherwise
		// chunkListener keeps whatever value the superclass gave it, and that value is passed to
		// the codec as it is.
		if (codecListener instanceof ChunkListener)
			chunkListener = (ChunkListener) codecListener;
	}

	@Override
	public void onChunk(byte[] buffer, int offset, int length) {
		// Only the given range is copied, so the listener gets an array of exactly length bytes
		// that stays valid after the caller reuses buffer; for offset 4 and length 10 it holds
		// buffer[4] to buffer[13].
		fireData(java.util.Arrays.copyOfRange(buffer, offset, offset + length), length, archiveFile, extractPath);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String value) throws ArchiveComponentException {

		// Only the extract state (state == 2) blocks this setter; create runs with state set to 3.
		if (state == 2)
			fail(125, "Component is busy.");
		fileName = normalizeFileName(value);
	}

	public void setArchiveBytes(byte value[]) throws ArchiveComponentException {
		if (isBusy())
			fail(125, "Component is busy.");
		clearArchiveStream();
		setArchiveData(value);
		// Emptying archiveFile means a filename set earlier no longer names the archive; create
		// then fails with 119 unless archiveStream is non-null.
		archiveFile = "";
	}

	public void setData(byte[] value) {

		if (isBusy())
			fail(125, "Component is busy.");
		clearArchiveStream();
		// data is kept for getData, and the same bytes wrapped in a stream become the input that
		// extract reads instead of opening fileName.
		data = value;
		setInputStream(new ByteArrayInputStream(value));
	}

	public byte[] getData() {
		// A null data field is reported as EMPTY, so callers never receive null.
		if (data == null)
			return EMPTY;
		return data;
	}

	@Override
	protected String applySetting(ConfigSetting prop) throws ArchiveComponentException {
		// Each setting answers a query with its current value as text, and otherwise stores the
		// new value and returns an empty string; names not matched here go to the superclass.
		if (prop.hasName("writetoprogressevent")) {
			if (prop.isQuery())
				return isWriteToProgressEvent() + "";
			setWriteToProgressEvent(prop.getBoolean());
			return "";
		}
		if (prop.hasName("FileComment")) {
			if (prop.isQuery())
				return fileComment;
			fileComment = prop.getValue();
			return "";
		}
		return super.applySetting(prop);
	}

	@Override
	protected void q() {
	}

	public void setInputStream(InputStream value) {
		// A non-null input stream takes precedence over fileName in extract.
		input = value;
	}

	public void setDataStream(InputStream value) {
		// Read by create; when it is null, create opens archiveFile instead.
		archiveStream = value;
	}

	public void setOutputStream(OutputStream value) {
		// Written to by extract; when it is null, extract writes a new file named by archiveFile.
		callerOutput = value;
	}

	public void extract() throws ArchiveComponentException {

		if (isBusy())
			fail(125, "Component is busy.");
		boolean[] abort = new boolean[] { false };
		// The one-element array lets the listener ask for cancellation; on abort, extract returns
		// before any stream is opened.
		fireEntryStart(0, abort);
		if (abort[0])
			return;
		InputStream inputStream = input;
		if (inputStream == null)
			try {
				inputStream = new FileInputStream(fileName);
			} catch (IOException e) {
				throw new ArchiveComponentException(111, "File " + fileName + " not found.");
			}
		OutputStream outputStream = callerOutput;
		if (outputStream == null)
			try {
				// With no output stream set, the output goes to the file named by archiveFile.
				outputStream = new FileOutputStream(archiveFile);
			} catch (IOException e) {
				// The input is closed here because the finally block below has not been entered
				// yet.
				try {
					inputStream.close();
				} catch (IOException ie) {
				}
				throw new ArchiveComponentException(112, "Unable to write to specified archive file.");
			}
		try {
			state = 2;
			// For file and byte-array streams, available() is the remaining length, and it is
			// passed on as inputLength.
			inputLength = inputStream.available();
			LzwCodec.compress(inputStream, outputStream, chunkListener, inputLength);
			fireEntryEnd(0);
			fireOperationEnd(0);
		} catch (IOException e) {
			throw new ArchiveComponentException(150, e.getMessage());
		} finally {
			// state returns to 1 even when compression throws.
			state = 1;
			try {
				// A caller-supplied output stream is closed only when closeStream is set. The input stream
				// is always closed, even one supplied by the caller.
				if ((closeStream || callerOutput == null)
						&& outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ie) {
			}
		}
	}

	public void create() throws ArchiveComponentException {

		e = false;
		if (isBusy())
			fail(125, "Component is busy.");
		if (archiveStream == null && archiveFile.equals(""))
			fail(119, "A valid archive stream or filename must be specified.");
		if (writeToFile && fileName.length() == 0) {
			String base = outputBase(archiveFile);
			// If outputBase yields "data.txt.Z", the output name is "data.txt"; if it yields
			// "log", the output name is "log.uncompressed".
			String uncomp = base.endsWith(".Z") ? base.substring(0, base.lastIndexOf(".Z")) : base + ".uncompressed";
			fileName = fileName.length() == 0 ? uncomp : fileName;
		}

		boolean[] abort = new boolean[] { false };
		fireEntryStart(0, abort);
		if (abort[0])
			return;
		InputStream inputStream = archiveStream;
		OutputStream outputStream = null;
		try {
			if (inputStream == null)
				inputStream = new FileInputStream(archiveFile);
			// When writeToFile is false, outputStream stays null and LzwCodec.decompress receives null.
			if (writeToFile) {
				// Parent folders are created before the output file is opened, so a nested path
				// can be written.
				makeParentFolders(fileName);
				outputStream = new FileOutputStream(fileName);
			}
		} catch (IOException e) {
			// On an open failure the input is closed here, since the try block that closes it
			// later has not started.
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException ie) {
			}
			throw new ArchiveComponentException(e);
		}
		try {
			state = 3;
			inputLength = inputStream.available();
			LzwCodec.decompress(inputStream, outputStream, chunkListener, inputLength);
			fireEntryEnd(0);
			fireOperationEnd(0);
		} catch (IOException e) {
			throw new ArchiveComponentException(e);
		} finally {
			// Unlike extract, create sets state back to 0, and it closes archiveStream as well,
			// even when the caller supplied it.
			state = 0;

			try {
				if (inputStream != null)
					inputStream.close();
				if (outputStream != null)
					outputStream.close();
			} catch (IOException ie) {
			}
		}
	}

	public void reset() {
		// Only the settings and fields listed here are cleared; this method itself does not touch
		// archiveStream or callerOutput.
		setArchiveFile("");
		setCloseStream(false);
		setWriteToProgressEvent(false);
		setExtractPath("");
		e = false;
		input = null;
		data = EMPTY;
		fileName = "";
		fileComment = "";
	}

}
