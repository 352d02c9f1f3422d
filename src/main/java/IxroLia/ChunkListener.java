/*
 * Callback that takes a slice of buffer: length bytes starting at offset.
 */
package IxroLia;

/**
 * Receives the data chunks that an archive component produces.
 */
public interface ChunkListener {
	void onChunk(byte[] buffer, int offset, int length);
}
