/*
 * Describes one 7z folder and answers structural questions about it. Streams are numbered across
 * coders in coderInfos order, so out-stream indices run over every coder's numOutStreams. Bind
 * pairs connect an in-stream to an out-stream, and the one out-stream no pair consumes is the
 * folder's result, whose size unpackSize looks up. FolderEncoder fills in the sizes, pack streams
 * and bind pairs, and FolderDecoder reads them back.
 */
package IxroLia;

import java.util.ArrayList;

/**
 * A 7z folder: coders joined by bind pairs that turn packed streams into one unpacked stream,
 * which holds the data of one or more entries in a row.
 */
class Folder
{
	public CoderList coders = new CoderList();// one per coder info, same order
	public ArrayList<CoderInfo> coderInfos = new ArrayList<CoderInfo>();
	public ArrayList<BindPair> bindPairs = new ArrayList<BindPair>();
	public IntList packedStreams = new IntList();// in-streams fed by packed streams
	public PackStreamList packStreams = new PackStreamList();
	public LongList unpackSizes = new LongList();// one per out-stream
	public IntList fileIndices = new IntList();// indices of the folder's entries
	public int numUnpackStreams = 0;
	public boolean crcDefined = false;
	public int crc = 0;

	/**
	 * Returns true if a coder of the folder is 7z's AES.
	 */
	public boolean usesEncryption() {
		for (CoderInfo info : coderInfos) {
			if (info.id == AesCoder.METHOD_ID)
				return true;
		}
		return false;
	}

	public int totalOutStreams() {
		int n = 0;
		// Out-stream numbering is global, so the total is the sum over all coders.
		for (CoderInfo info : coderInfos)
			n += info.numOutStreams;
		return n;
	}

	/**
	 * Returns the index of the bind pair that feeds the in-stream, or -1.
	 */
	public int findBindPairIndex(int inIndex) {
		for (int i = 0; i < bindPairs.size(); i++) {
			if (bindPairs.get(i).inIndex == inIndex)
				return i;
		}
		return -1;
	}

	/**
	 * Returns the index of the out-stream no bind pair takes: the folder's unpacked stream.
	 */
	public int mainOutStream() {
		// Scanning from the highest index returns the last unbound out-stream; with two one-stream
		// coders and a pair taking out-stream 0, the result is 1.
		for (int out = totalOutStreams() - 1; out >= 0; out--) {
			boolean bound = false;
			for (BindPair bp : bindPairs) {
				if (bp.outIndex == out)
					bound = true;
			}
			if (!bound)
				return out;
		}
		// -1 means every out-stream is bound, leaving the folder with no result stream.
		return -1;
	}

	/**
	 * Returns the size of the folder's unpacked stream.
	 */
	public long unpackSize() {
		int out = mainOutStream();
		// Without a result stream or a recorded size for it, the folder reads as empty, size 0.
		if (out < 0 || out >= unpackSizes.size())
			return 0;
		return unpackSizes.get(out);
	}
}
