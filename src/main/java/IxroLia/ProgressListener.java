/*
 * Callback that receives each written byte range as an ArchiveWriter emits it.
 */
package IxroLia;

/**
 * Sees every byte an ArchiveWriter writes, in order.
 */
interface ProgressListener
{
	void onWrite(byte[] data, int offset, int length);
}
