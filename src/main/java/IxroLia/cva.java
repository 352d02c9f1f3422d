package IxroLia;

/**
 * Receives the data chunks that an archive component produces.
 */
public interface cva {
	void a(byte[] buffer, int offset, int length);
}
