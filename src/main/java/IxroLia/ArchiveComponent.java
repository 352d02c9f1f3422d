/*
 * Holds the state shared by single-entry archive components: the archive source as a file name or
 * stream, the output target, the busy state and the settings. Settings arrive as "name=value" text
 * through config, which parses them and passes them to applySetting. This base rejects every
 * setting, so a subclass overrides applySetting for the settings it knows. A codec's data goes to
 * chunkListener, and fireData passes chunks to the caller's listener only in
 * write-to-progress-event mode. setWriteToProgressEvent switches that mode together with
 * writeToFile.
 */
package IxroLia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the single-entry archive components: the archive file or stream, the operation state
 * with its busy check, the settings, the error and the data events.
 */
public abstract class ArchiveComponent {
	protected static final byte[] EMPTY = new byte[0];

	/** The archive file name, never null. */
	protected String archiveFile = "";

	/** The extract-to path handed on with the data events. */
	protected String extractPath = "";

	/** The archive input stream. */
	protected InputStream archiveStream;

	/** The caller's output stream. */
	protected OutputStream callerOutput;

	/** The state: 0 idle, 1 after extract, 2 extract running, 3 create running. */
	protected int state;

	/** The input length, for progress. */
	protected long inputLength;

	/** Receives the codec's data chunks. */
	protected ChunkListener chunkListener;

	/** Whether a caller's output stream is closed after the operation. */
	protected boolean closeStream;

	/** Whether create writes the data to a file; false while the data goes to the data events. */
	protected boolean writeToFile = true;

	protected boolean e;

	private final Object listener;

	private boolean writeToProgressEvent;

	protected ArchiveComponent(Object listener) {
		this.listener = listener;
		// A subclass that implements ChunkListener becomes its own chunk receiver; otherwise
		// chunkListener stays null until something sets it.
		if (this instanceof ChunkListener)
			chunkListener = (ChunkListener) this;
	}

	/**
	 * Sets or reads a setting: "name=value" sets it and returns "", "name" returns its value.
	 */
	public String config(String setting) {
		return applySetting(new ConfigSetting(setting));
	}

	public void setArchiveFile(String value) {
		// Null becomes "", which keeps the field non-null.
		archiveFile = value == null ? "" : value;
	}

	protected String applySetting(ConfigSetting prop) {
		// Every setting fails here, with error code 0.
		throw new ArchiveComponentException("The setting is not supported.");
	}

	protected abstract void q();

	/** Always throws the error with its code. */
	protected void fail(int code, String message) {
		// Never returns normally.
		throw new ArchiveComponentException(code, message);
	}

	protected boolean isBusy() {
		// State 1, after an extract, counts as idle, so a new operation may start.
		return state == 2 || state == 3;
	}

	protected void clearArchiveStream() {
		archiveStream = null;
	}

	protected void setArchiveData(byte[] archive) {
		archiveStream = new ByteArrayInputStream(archive);
	}

	protected void setCloseStream(boolean closeStream) {
		this.closeStream = closeStream;
	}

	protected void setExtractPath(String path) {
		extractPath = path;
	}

	protected void setWriteToProgressEvent(boolean value) {
		writeToProgressEvent = value;
		// The two flags always stay opposite, so data goes either to a file or to the data events.
		writeToFile = !value;
	}

	protected boolean isWriteToProgressEvent() {
		return writeToProgressEvent;
	}

	protected String normalizeFileName(String fileName) {
		return fileName == null ? "" : fileName;
	}

	protected String outputBase(String archiveFile) {
		return archiveFile;
	}

	/** Makes the folders of an output file. */
	protected void makeParentFolders(String path) {
		// The path is made absolute first, so a bare file name still gets the current directory as
		// its parent. A path with no parent creates nothing.
		File parent = new File(path).getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
	}

	/** Start of the entry; a listener may set abort[0]. */
	protected void fireEntryStart(int index, boolean[] abort) {
	}

	/** End of the entry. */
	protected void fireEntryEnd(int index) {
	}

	/** End of the operation. */
	protected void fireOperationEnd(int index) {
	}

	/** Hands a data chunk to the caller's listener while writetoprogressevent is set. */
	protected void fireData(byte[] data, int length, String archive, String path) {
		// Chunks are passed from offset 0, and only to the listener given at construction, not to
		// chunkListener.
		if (writeToProgressEvent && listener instanceof ChunkListener)
			((ChunkListener) listener).onChunk(data, 0, length);
	}
}
