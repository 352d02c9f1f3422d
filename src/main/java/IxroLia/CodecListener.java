/*
 * Callback pair; each call hands over one whole byte array of output.
 */
package IxroLia;

/**
 * Receives a codec's output: compressed pieces through onEncoded, decompressed pieces through
 * onDecoded.
 */
public interface CodecListener
{
	void onEncoded(byte[] data);

	void onDecoded(byte[] data);
}
