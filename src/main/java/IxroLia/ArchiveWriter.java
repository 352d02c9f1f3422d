/*
 * Writes an archive in the 7z layout: a signature block, then the packed data of each entry, then
 * a header describing files, folders and packed streams, and finally the start header that points
 * at that header. addEntry encodes each entry that has data into its own folder, writes it
 * straight to the output, and records folders, pack streams and entries in the shared lists.
 * writeArchive then builds the header byte by byte in an in-memory buffer, optionally runs it
 * through LZMA and AES, and writes it. Output goes either to a RandomAccessFile, whose start
 * header is rewritten in place at offset 8, or to an OutputStream, in which case getHeaderBytes
 * supplies those 24 bytes.
 */
package IxroLia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

class ArchiveWriter {
	/**
	 * files, folders and packInfo grow with each addEntry, are read by writeArchive, and are
	 * emptied by closeCoders.
	 */
	FileList files;
	FolderList folders;
	private byte nullByte;
	private byte versionMajor;
	private byte[] signature;
	/**
	 * packPos, headerSize and headerCrc are the three values of the start header; writeArchive
	 * sets them.
	 */
	private long packPos;
	private long headerSize;
	private int headerCrc;
	PackStreamList packInfo;
	private RandomAccessFile randomFile;
	private OutputStream outStream; 
	/**
	 * true for both stream constructors and false for the RandomAccessFile one, which is the only
	 * mode that can seek back to fill in the start header.
	 */
	private boolean streamMode;
	/**
	 * Header bytes are assembled here by writeByte, writeNumber and the other private writers;
	 * only writeBytes reaches the real output.
	 */
	private ByteArrayOutputStream buffer;
	private ProgressListener progressListener;
	
	private String password;

	public ArchiveWriter(RandomAccessFile file, ProgressListener listener, String password) {
		this.password = null;
		nullByte = (byte) 0;
		versionMajor = (byte) 3;
		// 7z signature
		signature = new byte[] { 55, 122, -68, -81, 39, 28 };
		packPos = 0L;
		headerSize = 0L;
		headerCrc = 0;
		randomFile = null;
		outStream = null;
		streamMode = false;
		buffer = null;
		progressListener = null;

		files = new FileList();
		folders = new FolderList();
		packInfo = new PackStreamList();

		randomFile = file;
		streamMode = false;
		progressListener = listener;
		this.password = password;
	}

	public ArchiveWriter(OutputStream os, ProgressListener listener, String password) {
		this.password = null;
		nullByte = (byte) 0;
		versionMajor = (byte) 3;
		signature = new byte[] { 55, 122, -68, -81, 39, 28 };
		packPos = 0L;
		headerSize = 0L;
		headerCrc = 0;
		outStream = null;
		streamMode = false;
		buffer = null;
		progressListener = null;

		files = new FileList();
		folders = new FolderList();
		packInfo = new PackStreamList();

		outStream = os;
		streamMode = true;
		progressListener = listener;
		this.password = password;
	}

	/**
	 * With no stream, writeBytes writes nothing but still hands each block of bytes to the
	 * progress listener.
	 */
	public ArchiveWriter(ProgressListener listener, String password) {
		this.password = null;
		nullByte = (byte) 0;
		versionMajor = (byte) 3;
		signature = new byte[] { 55, 122, -68, -81, 39, 28 };
		packPos = 0L;
		headerSize = 0L;
		headerCrc = 0;
		outStream = null;
		streamMode = false;
		buffer = null;
		progressListener = null;

		files = new FileList();
		folders = new FolderList();
		packInfo = new PackStreamList();

		outStream = null;
		streamMode = true;
		progressListener = listener;
		this.password = password;
	}

	public boolean isStreamMode() {
		return streamMode;
	}

	public void writeArchive(boolean compressHeader, boolean encryptHeader, String headerPassword) {
		PackStreamList outPackInfo;
		FolderList outFolders;
		setBuffer(new ByteArrayOutputStream());
		boolean compress = false;
		// Compressing the header pays off only with more than one file. Encryption always forces
		// it, because the header can only be encrypted through a coder; an empty archive has none.
		if (compressHeader && files.size() > 1)
			compress = true;
		if (encryptHeader && files.size() > 0)
			compress = true;
		// writeHeader returns the total size of all pack streams, which is where the header begins
		// after the packed data; with no files it writes nothing and returns 0.
		packPos = writeHeader(files, folders, packInfo);
		headerSize = 0L;
		headerCrc = 0;
		
		
		
		if (compress) {
			// The plain header is taken out of buffer, which then receives the encoded bytes from
			// encodeHeader.
			byte plainHeader[] = buffer.toByteArray();
			buffer.reset();
			outPackInfo = new PackStreamList();
			outFolders = new FolderList();
			CoderList coders = new CoderList();
			if (compressHeader || encryptHeader) {
				// Coders are added LZMA first, then AES; writeCoder lists them in reverse, so AES
				// comes first in the header.
				coders.add(new LzmaCoder(CoderInfo.fromId(LzmaCoder.METHOD_ID)));
				if (encryptHeader && headerPassword != null && headerPassword.length() > 0) {
					AesCoder aes = new AesCoder(true);
					aes.setPassword(headerPassword);
					try {
						aes.deriveKey();
					} catch (CryptoException e) {
						throw new ArchiveComponentException(e);
					}
					coders.add(aes);
				}
			}
			encodeHeader(plainHeader, outPackInfo, outFolders, coders);
			if (outFolders.size() == 0)
				throw new ArchiveComponentException("encode header error");
			
			byte encodedHeader[] = buffer.toByteArray();
			// The encoded header is written directly after the packed data, at offset packPos.
			writeBytes(encodedHeader, 0, encodedHeader.length, true);
			buffer.reset();
			// buffer is reused to build a short record, opened by byte 23, that describes the
			// encoded header as pack streams at packPos together with its folder.
			writeByte(23);
			writePackInfo(packPos, outPackInfo);
			writeFolders(outFolders);
			writeByte(0);
			// packPos moves past the encoded bytes so the start header points to this record; with
			// 1000 bytes of packed data and a 200-byte encoded header, the record starts at 1200.
			for (int i = 0; i < outPackInfo.size(); i++) {
				packPos += outPackInfo.get(i).size;
			}
		}
		byte bytes[] = buffer.toByteArray();
		writeBytes(bytes, 0, bytes.length, true);
		headerSize = bytes.length;
		// The size and CRC cover exactly the bytes just written, whether those are the plain
		// header or the record.
		headerCrc = computeCrc(bytes, 0, bytes.length);
		writeStartHeader(packPos, headerSize, headerCrc);
	}

	public static void writeFolder(Folder folder, ArchiveStream input, String password, FolderOutput output) {
		// Runs the encoder in the order start, encode, finish for one folder; both the entries and
		// the encoded header go through this method.
		FolderEncoder encoder = new FolderEncoder();
		encoder.setPassword(password);
		encoder.start();
		encoder.encode(folder, input, output);
		encoder.finish();
	}

	public long writeFolderStreams(Folder folder, ArchiveStream input, String password, ProgressListener listener) {
		ArchiveOutput output = null;
		// The same ArchiveOutput path is used in either mode; in stream mode outStream may be
		// null.
		if (isStreamMode())
			output = new ArchiveOutput(outStream, listener);
		else
			output = new ArchiveOutput(randomFile, listener);
		writeFolder(folder, input, password, output);
		output.flush();
		// The folder and its pack streams are recorded only after flush; the returned value is the
		// byte count the output reports.
		folders.add(folder);
		packInfo.addAll(folder.packStreams);
		return output.getCount();
	}

	public void addEntry(FileEntry entry) {
		// index is the position the entry takes in files and is what the folder records, so each
		// folder created here holds exactly one file.
		int index = files.size();
		files.add(entry);
		// Only entries where hasStream() is true get a folder and packed data. The others are listed in
		// the header as empty streams.
		if (entry.hasStream()) {
			Folder folder = new Folder();
			folder.fileIndices.add(index);
			EntryCoders.setUp(entry, progressListener, folder);
			FolderInputStream entryInput = new FolderInputStream(folder, files, progressListener);
			try {
				entry.packedSize = writeFolderStreams(folder, entryInput, password, progressListener);
			} finally {
				// The folder input is closed even when encoding throws.
				entryInput.close();
			}
		}
	}

	public void writeSignatureHeader() {
		// Writes 6 signature bytes, the 2 version bytes 0 and 3, and 24 zero bytes, 32 in all; the
		// zeros hold the place of the start header that writeStartHeader fills in at offset 8.
		byte version[] = { 0, versionMajor };
		byte placeholder[] = new byte[24];
		writeBytes(signature, 0, signature.length, true);
		writeBytes(version, 0, version.length, true);
		writeBytes(placeholder, 0, 24, true);
	}

	public void closeOutput() {
		if (streamMode) {
			if (outStream != null)
				try {
					outStream.close();
				} catch (IOException e) {
					throw new ArchiveComponentException(e);
				}
		} else {
			try {
				randomFile.close();
			} catch (IOException e) {
				throw new ArchiveComponentException(e);
			}
		}
	}

	public void closeCoders() {
		// Only the three lists are emptied; no coder or stream is closed here.
		files.clear();
		folders.clear();
		packInfo.clear();
	}

	public void writeBytes(byte buf[], int off, int len, boolean notify) {
		try {
			// In stream mode a null outStream drops the bytes, but when notify is set the listener
			// is still told of them.
			if (streamMode) {
				if (outStream != null)
					outStream.write(buf, off, len);
			} else {
				randomFile.write(buf, off, len);
			}
			if (notify && progressListener != null)
				progressListener.onWrite(buf, off, len);
		} catch (IOException e) {
			throw new ArchiveComponentException(e);
		}
	}

	public byte[] getHeaderBytes() {
		// Builds the 24-byte start header from the values writeArchive stored, and empties buffer
		// while doing so.
		return buildStartHeader(packPos, headerSize, headerCrc);
	}

	private void encodeHeader(byte buf[], PackStreamList newPackInfo, FolderList newFolders, CoderList coders) {
		// The plain header is copied into a MemoryOutput that serves as the folder's input; the
		// finally step resets it even if encoding fails.
		MemoryOutput headerInput = new MemoryOutput("");
		headerInput.write(buf, 0, buf.length);
		MemoryOutput out = new MemoryOutput("");
		Folder folder = new Folder();
		folder.coders.addAll(coders);
		try {
			writeFolder(folder, headerInput, "", out);
		} finally {
			headerInput.reset();
		}
		byte newBuf[] = out.toByteArray();
		// The encoded bytes go into buffer, not to the output; writeArchive writes them.
		writeBuffer(newBuf, 0, newBuf.length);
		folder.crcDefined = true;
		// The CRC covers the plain header, so a reader can check it after decoding. Setting crcDefined
		// marks that CRC as defined.
		folder.crc = computeCrc(buf, 0, buf.length);
		newFolders.add(folder);
		// The folder lists a single file index, 0, and its pack streams are what the record later
		// sizes.
		folder.fileIndices.add(0);
		newPackInfo.addAll(folder.packStreams);
	}

	private void setBuffer(ByteArrayOutputStream newBuf) {
		buffer = newBuf;
	}

	private byte[] buildStartHeader(long nextHeaderOffset, long nextHeaderSize, int nextHeaderCrc) {
		// The result is the CRC of the following 20 bytes, then the next-header offset (8 bytes),
		// size (8) and CRC (4), all little-endian, 24 bytes in all; buffer is cleared before and
		// after, so anything it held is lost.
		buffer.reset();
		writeInt64(nextHeaderOffset);
		writeInt64(nextHeaderSize);
		writeInt32(nextHeaderCrc);
		byte bytes[] = buffer.toByteArray();
		buffer.reset();
		writeInt32(computeCrc(bytes, 0, bytes.length));
		try {
			buffer.write(bytes);
		} catch (IOException e) {
			// A write failure yields 24 zero bytes instead of a partial header.
			return new byte[24];
		}
		byte out[] = buffer.toByteArray();
		buffer.reset();
		return out;
	}

	private void writeStartHeader(long nextHeaderOffset, long nextHeaderSize, int nextHeaderCrc) {
		// Stream mode cannot seek, so nothing is written here; the same bytes are available from
		// getHeaderBytes.
		if (streamMode)
			return;
		try {
			// Offset 8 skips the signature and version bytes; a failed seek leaves the placeholder
			// zeros in place.
			randomFile.seek(8L);
		} catch (Exception e) {
			return;
		}
		byte startHeader[] = buildStartHeader(nextHeaderOffset, nextHeaderSize, nextHeaderCrc);
		// notify is false, so the listener, which already received the placeholder zeros, is not
		// sent this rewrite.
		writeBytes(startHeader, 0, startHeader.length, false);
	}

	private static int computeCrc(byte buf[], int offset, int size) {
		Crc32 crc = new Crc32();
		crc.update(buf, offset, size);
		return crc.getValue();
	}

	private long writeHeader(FileList files, FolderList folders, PackStreamList packInfo) {
		// With no files the header is empty, and writeArchive then writes a header of size 0.
		if (files.size() == 0)
			return 0L;
		long packPos = 0L;
		// The returned offset is the sum of all pack stream sizes: streams of 300 and 500 bytes
		// give 800.
		for (int i = 0; i < packInfo.size(); i++) {
			packPos += packInfo.get(i).size;
		}

		writeByte(1);
		if (folders.size() > 0) {
			// The streams block is written only when some entry has data, so an archive of only
			// empty files or folders goes straight to the file list.
			writeByte(4);
			writePackInfo(0L, packInfo);
			writeFolders(folders);
			LongList unpackSizes = new LongList();
			BitVector digestsDefined = new BitVector();
			IntList digests = new IntList();
			// The digest lists hold only entries with data, in entry order, and writeSubStreams
			// walks them in that same order.
			for (int i = 0; i < files.size(); i++) {
				FileEntry file = files.get(i);
				if (file.hasStream()) {
					unpackSizes.add(file.size);
					digestsDefined.add(file.crcDefined);
					digests.add(file.crc);
				}
			}

			writeSubStreams(files, folders, digestsDefined, digests);
			writeByte(0);
		}
		int numEmptyStreams = 0;
		if (files.size() == 0) {
			writeByte(0);
			return packPos;
		}

		// check how many files are empty
		
		writeByte(5);
		writeNumber(files.size());
		BitVector emptyStreams = new BitVector();
		// Each entry gets one bit, true when it has no data.
		for (int i = 0; i < files.size(); i++) {
			if (files.get(i).hasStream()) {
				emptyStreams.add(false);
			} else {
				emptyStreams.add(true);
				numEmptyStreams++;
			}
		}
		// write the bit vector marking empty streams
		
		if (numEmptyStreams > 0) {
			// The number written before each vector is its length in bytes, rounded up to whole
			// bytes.
			writeByte(14);
			writeNumber(bitVectorBytes(emptyStreams));
			writeBitVector(emptyStreams);
			BitVector emptyFiles = new BitVector();
			int emptyFilesCount = 0;
			for (int i = 0; i < files.size(); i++) {
				FileEntry file = files.get(i);
				if (!file.hasStream()) {
					// This vector holds only the entries without a stream, so its length is
					// numEmptyStreams and not files.size().
					emptyFiles.add(!file.isDir);
					if (!file.isDir)
						emptyFilesCount++;
				}
			}

			// The second vector is written only when some entry without data is a file rather than
			// a folder.
			if (emptyFilesCount > 0) {
				writeByte(15);
				writeNumber(bitVectorBytes(emptyFiles));
				writeBitVector(emptyFiles);
			}
		}

		long fileNameSizes = 0L;
		for (int i = 0; i < files.size(); i++) {
			// Each name takes two bytes per UTF-16 unit plus a two-byte terminator; the names
			// "a.txt" and "b" give 12 + 4 = 16, and the 1 added below covers the zero byte written
			// before the names, giving 17.
			fileNameSizes += (files.get(i).name.length() + 1) * 2;
		}

		if (fileNameSizes > 0L) {
			fileNameSizes += 1L;
			writeByte(17);
			writeNumber(fileNameSizes);
			writeByte(nullByte);
			for (int i = 0; i < files.size(); i++) {
				String name = files.get(i).name;
				// The terminator is appended before encoding so it becomes the two zero bytes
				// counted above.
				name += "\0";
				byte encodedName[] = null;
				try {
					encodedName = name.getBytes("UTF-16LE");
				} catch (UnsupportedEncodingException e) {
					throw new ArchiveComponentException(e);
				}
				if (encodedName != null)
					writeBuffer(encodedName, 0, encodedName.length);
			}

		}
		LongList modificationTimes = new LongList();
		for (int i = 0; i < files.size(); i++) {
			FileEntry file = files.get(i);
			// A modified time of 0 is kept as 0, and writeNumbers treats 0 as undefined, so such
			// entries get no time.
			if (file.modifiedTime != 0L) {
				long time = FileEntry.toFileTime(file.modifiedTime);
				modificationTimes.add(time);
			} else {
				modificationTimes.add(0L);
			}
		}

		writeNumbers(modificationTimes, 20);
		BitVector fileAttributesDefined = new BitVector();
		int numDefinedFileAttributes = 0;
		for (int i = 0; i < files.size(); i++) {
			boolean hasAttributes = files.get(i).hasAttributes;
			fileAttributesDefined.add(hasAttributes);
			if (hasAttributes)
				numDefinedFileAttributes++;
		}

		// Attributes are written only when at least one entry has them, as four little-endian
		// bytes per such entry.
		if (numDefinedFileAttributes > 0) {
			writeProperty(fileAttributesDefined, numDefinedFileAttributes, 21, 4);
			for (int i = 0; i < files.size(); i++) {
				FileEntry file = files.get(i);
				if (file.hasAttributes)
					writeInt32(file.attributes);
			}

		}
		// The two zero bytes end the file list and then the header.
		writeByte(nullByte);
		writeByte(nullByte);
		return packPos;
	}

	private void writeSubStreams(FileList files, FolderList folders, BitVector digestsDefined, IntList digests) {
		writeByte(8);
		// File counts per folder, after byte 13, are written only when some folder holds other
		// than one file; counts for every folder are then written once and the loop stops.
		for (int i = 0; i < folders.size(); i++) {
			Folder folder = folders.get(i);
			if (folder.fileIndices.size() == 1)
				continue;
			writeByte(13);
			for (int j = 0; j < folders.size(); j++)
				writeNumber(folders.get(j).fileIndices.size());
			break;
		}

		boolean difUnSize = true;
		for (int i = 0; i < folders.size(); i++) {
			Folder folder = folders.get(i);
			// The last file of each folder is skipped because its size follows from the folder's
			// unpacked size; with one file per folder nothing is written and byte 9 is never
			// emitted.
			for (int j = 0; j < folder.fileIndices.size(); j++) {
				if (j == folder.fileIndices.size() - 1)
					continue;
				FileEntry file = files.get(folder.fileIndices.get(j));
				if (difUnSize) {
					difUnSize = false;
					writeByte(9);
				}
				writeNumber(file.size);
			}

		}

		BitVector subDigestsDefined = new BitVector();
		IntList subCrcs = new IntList();
		
		// idx walks the digest lists in entry order, so folders must list their files in that same
		// order.
		int idx = 0;
		for (int i = 0; i < folders.size(); i++) {
			Folder folder = folders.get(i);
			int numSubDigests = folder.fileIndices.size();
			// A one-file folder that has its own CRC needs no separate digest, so its slot is
			// skipped.
			if (numSubDigests == 1 && folder.crcDefined) {
				idx++;
			} else {
				for (int j = 0; j < numSubDigests; j++) {
					subDigestsDefined.add(digestsDefined.get(idx));
					subCrcs.add(digests.get(idx));
					idx++;
				}

			}
		}

		writeDigests(subDigestsDefined, subCrcs);
		writeByte(0);
	}

	private void writeFolders(FolderList folders) {
		if (folders.size() == 0)
			return;
		writeByte(7);
		// After the folder count and a zero byte, one coder definition follows for each folder.
		writeByte(11);
		writeNumber(folders.size());
		writeByte(0);
		for (int i = 0; i < folders.size(); i++) {
			writeCoder(folders.get(i));
		}

		writeByte(12);
		for (int i = 0; i < folders.size(); i++) {
			Folder folder = folders.get(i);
			// Unpack sizes are written from last to first, like the coders in writeCoder.
			for (int j = folder.unpackSizes.size() - 1; j >= 0; j--)
				writeNumber(folder.unpackSizes.get(j));

		}

		BitVector digestsDefined = new BitVector();
		IntList crcs = new IntList();
		for (int i = 0; i < folders.size(); i++) {
			Folder folder = folders.get(i);
			digestsDefined.add(folder.crcDefined);
			crcs.add(folder.crc);
		}

		writeDigests(digestsDefined, crcs);
		writeByte(0);
	}

	private void writeDigests(BitVector digestsDefined, IntList crcs) {
		int numDefined = 0;
		for (int i = 0; i < digestsDefined.size(); i++) {
			if (digestsDefined.get(i))
				numDefined++;
		}

		// With no defined digest nothing is written; byte 1 means all are defined and saves the
		// bit vector, while byte 0 comes before the bit vector. Only the defined CRCs follow, in
		// order.
		if (numDefined == 0)
			return;
		writeByte(10);
		if (numDefined == digestsDefined.size()) {
			writeByte(1);
		} else {
			writeByte(0);
			writeBitVector(digestsDefined);
		}
		for (int i = 0; i < crcs.size(); i++) {
			if (digestsDefined.get(i))
				writeInt32(crcs.get(i));
		}

	}

	private int bitVectorBytes(BitVector digestsDefined) {
		// Rounds up to whole bytes: 9 bits need 2.
		return (digestsDefined.size() + 7) / 8;
	}

	private void writeInt32(int value) {
		for (int i = 0; i < 4; i++) {
			// Little-endian: writeByte keeps only the low 8 bits of each shifted value, so
			// 0x12345678 is written as 78 56 34 12.
			writeByte(value);
			value >>= 8;
		}

	}

	private void writeInt64(long value) {
		for (int i = 0; i < 8; i++) {
			writeByte((int) (value & 255L));
			value >>= 8;
		}

	}

	private void writeNumbers(LongList numbers, int id) {
		int numDefined = 0;
		BitVector defined = new BitVector();
		for (int i = 0; i < numbers.size(); i++)
			if (numbers.get(i) != 0L) {
				numDefined++;
				defined.add(true);
			} else {
				defined.add(false);
			}

		if (numDefined == 0)
			return;
		writeProperty(defined, numDefined, id, 8);
		for (int i = 0; i < defined.size(); i++)
			if (defined.get(i))
				writeInt64(numbers.get(i));

	}

	private void writeProperty(BitVector defined, int numDefined, int id, int itemSize) {
		int propertySize = 0;
		if (numDefined != defined.size())
			propertySize = bitVectorBytes(defined);
		// The size covers the optional bit vector, the items, and 2 more bytes for the all-defined
		// flag and the trailing zero; 3 entries with 2 attributes give 1 + 8 + 2 = 11.
		long totalSize = propertySize + (long) numDefined * itemSize + 2;
		int sizeOfPropertySize = numberSize(totalSize);
		reserve(3 + propertySize + sizeOfPropertySize, itemSize);
		writeByte(id);
		writeNumber(totalSize);
		if (numDefined == defined.size()) {
			writeByte(1);
		} else {
			writeByte(0);
			writeBitVector(defined);
		}
		writeByte(nullByte);
	}

	private static int numberSize(long value) {
		int i;
		// Returns the byte count writeNumber would use, from 1 to 9: 11 needs 1, and 200 needs 2.
		for (i = 1; i < 9 && value >= 1L << 7 * i; i++);
		return i;
	}

	private void reserve(int offset, int size) {
	}

	private void writeBitVector(BitVector defined) {
		int n = 0;
		int cache = 0;
		for (int i = 0; i < defined.size(); i++) {
			if (defined.get(i))
				cache |= 128 >> n;
			if (++n == 8) {
				writeByte(cache);
				n = 0;
				cache = 0;
			}
		}

		if (n != 0)
			writeByte(cache);
	}

	private void writeCoder(Folder folder) {
		// The coder list is built from folder.coders only once, so writing the same folder again reuses
		// it.
		if (folder.coderInfos.size() == 0) {
			for (int i = 0; i < folder.coders.size(); i++) {
				CoderInfo coderInfo = folder.coders.get(i).info;
				coderInfo.properties = folder.coders.get(i).getProperties();
				folder.coderInfos.add(coderInfo);
			}

		}
		writeNumber(folder.coderInfos.size());
		for (int i = folder.coderInfos.size() - 1; i >= 0; i--) {
			CoderInfo coderInfo = folder.coderInfos.get(i);
			byte props[] = coderInfo.properties;
			long propsSize = props.length;
			long id = coderInfo.id;
			int idSize;
			// idSize is the fewest bytes, from 1 to 8, that hold id; id 0x0201 needs 2, stored
			// big-endian as 02 01.
			for (idSize = 1; idSize < 8; idSize++)
				if (id >> 8 * idSize == 0L)
					break;

			byte longID[] = new byte[15];
			for (int t = idSize - 1; t >= 0; t--) {
				longID[t] = (byte) (id & 255L);
				id >>= 8;
			}

			// The flag byte holds idSize in its low four bits, adds 16 when the coder has other
			// than one in and one out stream, and adds 32 when properties follow.
			byte mask = (byte) (idSize & 15);
			boolean isSimple = coderInfo.numInStreams == 1 && coderInfo.numOutStreams == 1;
			mask |= isSimple ? 0 : 16;
			mask |= propsSize != 0L ? 32 : 0;
			writeByte(mask);
			writeBuffer(longID, 0, idSize);
			if (!isSimple) {
				writeNumber(coderInfo.numInStreams);
				writeNumber(coderInfo.numOutStreams);
			}
			if (propsSize != 0L) {
				writeNumber(propsSize);
				writeBuffer(props, 0, (int) propsSize);
			}
		}

		// Bind pairs come after the coders, followed by packed stream indices only when there is
		// more than one.
		for (int i = 0; i < folder.bindPairs.size(); i++) {
			BindPair bind = folder.bindPairs.get(i);
			writeNumber(bind.inIndex);
			writeNumber(bind.outIndex);
		}

		if (folder.packedStreams.size() > 1) {
			for (int i = 0; i < folder.packedStreams.size(); i++) {
				writeNumber(folder.packedStreams.get(i));
			}

		}
	}

	private void writePackInfo(long dataOffset, PackStreamList packInfo) {
		// No pack streams means no record; otherwise the offset, the count and, after byte 9, each
		// stream's size are written, ending with a zero byte.
		if (packInfo.isEmpty())
			return;
		writeByte(6);
		writeNumber(dataOffset);
		writeNumber(packInfo.size());
		writeByte(9);
		for (int i = 0; i < packInfo.size(); i++) {
			writeNumber(packInfo.get(i).size);
		}

		writeByte(nullByte);
	}

	private void writeNumber(long value) {
		long firstByte = 0L;
		int mask = 128;
		int i;
		// Each step where the value does not fit adds a leading 1 bit to the first byte and one
		// extra byte; the first byte's remaining bits hold the high part. 200 gives 80 C8, and 300
		// gives 81 2C.
		for (i = 0; i < 8; i++) {
			if (value < 1L << 7 * (i + 1)) {
				firstByte |= value >> 8 * i & 0xffL;
				break;
			}
			firstByte |= mask;
			mask >>= 1;
		}

		writeByte((int) (firstByte & 255L));
		// The i extra bytes hold the value's low bytes, little-endian.
		for (; i > 0; i--) {
			writeByte((int) (value & 255L));
			value >>= 8;
		}

	}

	private void writeByte(int b) {
		// Only the low 8 bits are kept, so callers can pass an int or a shifted value directly.
		buffer.write(b & 255);
	}

	private void writeBuffer(byte buf[], int offset, int length) {
		buffer.write(buf, offset, length);
	}

}
