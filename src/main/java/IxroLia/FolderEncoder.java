/*
 * Packs one folder by stacking output streams. The last coder writes into a counting sink that
 * hands bytes to the FolderOutput, and each earlier coder writes into the next, so input read from
 * the ArchiveStream flows through coders[0] first. Once the input ends, closing the outermost
 * stream ends the chain. The counts then become the folder's unpack sizes and the size of its
 * single pack stream, and default bind pairs and the packed in-stream are added where missing.
 */
package IxroLia;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Packs a 7z folder, the mirror of FolderDecoder. The folder's coders are in encoding order: the
 * data goes through coders[0], then coders[1], and so on; the last one's output is the packed
 * stream. The encoder records the bytes fed into each coder as its unpack size, the packed
 * stream, and (where the folder has none yet) the bind pairs in on-disk numbering, where coder m
 * on disk is coders[n-1-m].
 */
class FolderEncoder
{
	private String password = null;

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Nothing is held between folders, so there is nothing to set up.
	 */
	public void start() {
	}

	public void encode(Folder folder, ArchiveStream input, FolderOutput output) {
		int n = folder.coders.size();
		try {
			// The sink end: counts the packed bytes and is never closed.
			CountingStream packed = new CountingStream(new SinkStream(output));
			// next is the stream that the coder being built writes into.
			OutputStream next = packed;
			CountingStream[] fed = new CountingStream[n];
			// Built from the last coder backwards so that each coder's target stream already
			// exists.
			for (int k = n - 1; k >= 0; k--) {
				Coder coder = folder.coders.get(k);
				// A password coder that already has its key (the header's AES coder) keeps it.
				if (coder instanceof AesCoder && ((AesCoder) coder).getDerivedKey() == null) {
					// Fails with code 105 when a coder needs a key and no password was set.
					if (password == null || password.length() == 0)
						throw new ArchiveException(105, "A password is required, but was not supplied.");
					coder.setPassword(password);
					((AesCoder) coder).deriveKey();
				}
				// fed[k] counts the bytes entering coder k.
				fed[k] = new CountingStream(coder.encode(next));
				next = fed[k];
			}
			byte[] buffer = new byte[65536];
			// Copies the input until it reports -1; a read of 0 bytes writes nothing and loops
			// again.
			for (;;) {
				int read = input.read(buffer, 0, buffer.length);
				if (read < 0)
					break;
				next.write(buffer, 0, read);
			}
			// Closing the outermost stream passes down the chain; the sink at the bottom does
			// nothing on close, so the folder output stays open.
			next.close();
			// Sizes are taken only after close, so each count includes everything its coder
			// received; there is one size per coder, in coders order.
			folder.unpackSizes.clear();
			for (int k = 0; k < n; k++)
				folder.unpackSizes.add(fed[k].count);
			PackStream stream = new PackStream();
			stream.size = packed.count;
			folder.packStreams.add(stream);
			// Default pairs link on-disk coder m's out-stream to coder m+1's in-stream; with LZMA
			// then AES (n is 2) this gives one pair, in-stream 1 from out-stream 0.
			if (folder.bindPairs.isEmpty()) {
				for (int m = 0; m < n - 1; m++) {
					BindPair pair = new BindPair();
					pair.inIndex = m + 1;
					pair.outIndex = m;
					folder.bindPairs.add(pair);
				}
			}
			// The packed stream feeds in-stream 0, the input of on-disk coder 0, which is
			// coders[n-1].
			if (folder.packedStreams.isEmpty())
				folder.packedStreams.add(0);
		} catch (IOException | CryptoException e) {
			throw new ArchiveException(e);
		}
	}

	public void finish() {
	}

	/**
	 * Counts the bytes written through it.
	 */
	private static class CountingStream extends OutputStream
	{
		private final OutputStream out;
		/**
		 * Read directly by encode once the chain is closed.
		 */
		long count = 0;

		CountingStream(OutputStream out) {
			this.out = out;
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			count++;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			count += len;
		}

		@Override
		public void flush() throws IOException {
			out.flush();
		}

		@Override
		public void close() throws IOException {
			out.close();
		}
	}

	/**
	 * Hands the packed bytes to the folder output; closing it does nothing.
	 */
	private static class SinkStream extends OutputStream
	{
		private final FolderOutput output;

		SinkStream(FolderOutput output) {
			this.output = output;
		}

		@Override
		public void write(int b) throws IOException {
			output.write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			output.write(b, off, len);
		}
	}
}
