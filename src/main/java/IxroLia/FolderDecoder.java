/*
 * Unpacks one 7z folder into a FolderOutput. decode opens the result out-stream through
 * openOutStream, which walks bind pairs backwards recursively until it reaches a window of the
 * packed file, wrapping each level in the coder's decoding stream. The bytes are then read up to
 * the folder's unpack size, checksummed and handed on. Every coder stream opened is recorded, and
 * finish or close releases them all.
 */
package IxroLia;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Unpacks a 7z folder: follows its bind pairs from the main out-stream back to the packed
 * streams, runs each coder (as set up by ArchiveReader.applyPassword) and checks the folder CRC.
 */
class FolderDecoder implements Closeable
{
	/**
	 * Filled by openOutStream so that close can release the whole chain of coder streams.
	 */
	private ArrayList<InputStream> streams = new ArrayList<InputStream>();// opened by decode

	/**
	 * Takes the archive-wide string the callers pass; the coders get their passwords through
	 * ArchiveReader.applyPassword, so it is not needed here.
	 */
	public void setPassword(String password) {
	}

	public void start() {
		streams.clear();
	}

	public void decode(Folder folder, PackStreamList packStreams, SeekableInputStream packedStream, FolderOutput output) {
		// Coders must already be attached, one per coder info, before decoding.
		if (folder.coders.size() != folder.coderInfos.size())
			throw new ArchiveException("Folder coders are not set up");
		long size = folder.unpackSize();
		try {
			InputStream in = openOutStream(folder, folder.mainOutStream(), packStreams, packedStream, 0);
			Crc32 crc = new Crc32();
			byte[] buffer = new byte[65536];
			long done = 0;
			// Reads exactly size bytes; a source that ends early is reported as truncated rather
			// than giving short output.
			while (done < size) {
				// The request is capped so that nothing past the folder's size is read.
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - done));
				if (n <= 0)
					throw new ArchiveException("Format invalid:Folder data truncated");
				crc.update(buffer, 0, n);
				output.write(buffer, 0, n);
				done += n;
			}
			// When crcDefined is false the data is passed on unchecked.
			if (folder.crcDefined && crc.getValue() != folder.crc)
				throw new ArchiveException("CRC error in folder data");
		} catch (IOException e) {
			// I/O failures are rethrown as ArchiveException.
			throw new ArchiveException(e);
		}
	}

	/**
	 * Opens the decoded out-stream outIndex, whose coder reads from packed streams or from the
	 * out-streams the bind pairs give.
	 */
	private InputStream openOutStream(Folder folder, int outIndex, PackStreamList packStreams,
			SeekableInputStream packedStream, int depth) throws IOException {
		// depth bounds the recursion: a chain of bind pairs longer than the number of coders must
		// contain a loop.
		if (outIndex < 0 || depth > folder.coderInfos.size())
			throw new ArchiveException("Format invalid:Folder streams invalid");
		int coderIndex = 0, inIndex = 0, outStart = 0;
		// Finds the coder that owns outIndex and the global index of its first in-stream; with two
		// coders of one stream each, outIndex 1 gives coder 1 and inIndex 1.
		for (; coderIndex < folder.coderInfos.size(); coderIndex++) {
			CoderInfo info = folder.coderInfos.get(coderIndex);
			if (outIndex < outStart + info.numOutStreams)
				break;
			inIndex += info.numInStreams;
			outStart += info.numOutStreams;
		}
		// Only coders with one in-stream and one out-stream are handled; any other coder, or an
		// index past the last coder, fails with code 250 and the method id.
		if (coderIndex >= folder.coderInfos.size() || folder.coderInfos.get(coderIndex).numInStreams != 1
				|| folder.coderInfos.get(coderIndex).numOutStreams != 1)
			throw new ArchiveException(250, "Unsupported method: " + folder.coderInfos.get(Math.min(coderIndex,
					folder.coderInfos.size() - 1)).id);
		InputStream in;
		// The coder's input comes from another coder when a bind pair feeds this in-stream,
		// otherwise from the packed stream mapped to it.
		int bindPair = folder.findBindPairIndex(inIndex);
		if (bindPair >= 0) {
			in = openOutStream(folder, folder.bindPairs.get(bindPair).outIndex, packStreams, packedStream, depth + 1);
		} else {
			// The position of the in-stream in packedStreams is the index of its pack stream.
			int packIndex = folder.packedStreams.indexOf(inIndex);
			if (packIndex < 0 || packIndex >= packStreams.size())
				throw new ArchiveException("Format invalid:Folder streams invalid");
			// The pack stream is read as a buffered window of the archive, given by its offset and
			// size.
			PackStream ps = packStreams.get(packIndex);
			in = new BufferedInputStream(new SubStream(packedStream, ps.offset, ps.size));
		}
		// The coder is given the expected size of the out-stream it produces.
		InputStream out = folder.coders.get(coderIndex).decode(in, folder.unpackSizes.get(outIndex));
		streams.add(out);
		return out;
	}

	public void finish() {
		close();
	}

	@Override
	public void close() {
		// A failed close is ignored so that the remaining streams are still closed.
		for (InputStream in : streams) {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more is read from it
			}
		}
		streams.clear();
	}
}
