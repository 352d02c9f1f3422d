/*
 * Takes a folder's main stream in chunks, as FolderDecoder writes them and FolderEncoder's sink
 * forwards them.
 */
package IxroLia;

import java.io.IOException;

/**
 * Receives the unpacked main stream of a 7z folder.
 */
interface FolderOutput
{
	void write(byte[] data, int offset, int length) throws IOException;
}
