package IxroLia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * Builds a 7z archive: a 32-byte start header (signature, version, 24-byte next-header record),
 * then the packed streams, then the header. All header fields go into buffer first and reach the
 * output only through writeBytes.
 */
class ArchiveWriter {
	nab files;
	wza folders;
	private byte nullByte;
	private byte versionMajor;
	private byte[] signature;
	private long packPos;
	private long headerSize;
	private int headerCrc;
	rxa packInfo;
	private RandomAccessFile randomFile;
	private OutputStream outStream; 
	private boolean streamMode;
	private ByteArrayOutputStream buffer;
	private cua progressListener;
	
	private String password;

	public ArchiveWriter(RandomAccessFile file, cua uh, String password) {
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

		files = new nab();
		folders = new wza();
		packInfo = new rxa();

		randomFile = file;
		streamMode = false;
		progressListener = uh;
		this.password = password;
	}

	/**
	 * Stream mode: the start header cannot be patched in place later, so the caller must take it
	 * from getHeaderBytes.
	 */
	public ArchiveWriter(OutputStream os, cua uh, String password) {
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

		files = new nab();
		folders = new wza();
		packInfo = new rxa();

		outStream = os;
		streamMode = true;
		progressListener = uh;
		this.password = password;
	}

	/**
	 * No destination: in stream mode writeBytes skips the write when outStream is null, but the
	 * progress listener still gets the bytes.
	 */
	public ArchiveWriter(cua uh, String password) {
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

		files = new nab();
		folders = new wza();
		packInfo = new rxa();

		outStream = null;
		streamMode = true;
		progressListener = uh;
		this.password = password;
	}

	public boolean isStreamMode() {
		return streamMode;
	}

	public void writeArchive(boolean bool, boolean blnEncrypt, String headerPassword) {
		rxa outPackInfo;
		wza outFolders;
		setBuffer(new ByteArrayOutputStream());
		boolean compress = false;
		// Compressing the header pays off only with more than one file. Encryption always forces
		// it, because the header can only be encrypted through a coder.
		if (bool && files.b() > 1)
			compress = true;
		if (blnEncrypt)
			compress = true;
		// writeHeader returns the sum of all pack sizes, which is where the plain header starts,
		// counted from the first packed byte.
		packPos = writeHeader(files, folders, packInfo);
		headerSize = 0L;
		headerCrc = 0;
		
		
		
		if (compress) {
			byte buf1[] = buffer.toByteArray();
			buffer.reset();
			outPackInfo = new rxa();
			outFolders = new wza();
			qeb coders = new qeb();
			if (bool || blnEncrypt) {
				coders.a(new ava());
				// The AES coder is added only for a non-empty header password. Encrypting with no
				// usable password still compresses the header.
				if (blnEncrypt && headerPassword != null && headerPassword.length() > 0) {
					mia aes = new mia(true);
					aes.a(headerPassword);
					try {
						aes.e();
					} catch (jmb e) {
						throw new ajb(e);
					}
					coders.a(aes);
				}
			}
			encodeHeader(buf1, outPackInfo, outFolders, coders);
			if (outFolders.b() == 0)
				throw new ajb("encode header error");
			
			// encodeHeader appended the encoded header to buffer. It is written straight after the
			// packed data, which is exactly where packPos points.
			byte buf2[] = buffer.toByteArray();
			writeBytes(buf2, 0, buf2.length, true);
			buffer.reset();
			writeByte(23);
			writePackInfo(packPos, outPackInfo);
			writeFolders(outFolders);
			// The output header now only points at the encoded one: the pack info is placed at the
			// old packPos, and packPos moves past it to the start of this short record.
			writeByte(0);
			for (int i = 0; i < outPackInfo.b(); i++) {
				packPos += outPackInfo.a(i).b;
			}
		}
		byte bytes[] = buffer.toByteArray();
		writeBytes(bytes, 0, bytes.length, true);
		// Size and CRC must cover exactly the bytes just written, because the start header records
		// them for the reader.
		headerSize = bytes.length;
		headerCrc = computeCrc(bytes, 0, bytes.length);
		writeStartHeader(packPos, headerSize, headerCrc);
	}

	public static void writeFolder(iab folder, aza input, String password, oya dgh) {
		lfb encHands = new lfb();
		encHands.a(password);
		encHands.g();
		encHands.a(folder, input, dgh);
		encHands.d();
	}

	public long writeFolderStreams(iab folder, aza input, String password, cua uh) {
		roa cdh = null;
		if (isStreamMode())
			cdh = new roa(outStream, uh);
		else
			cdh = new roa(randomFile, uh);
		writeFolder(folder, input, password, cdh);
		cdh.flush();
		// Folders and their pack sizes are appended in the same order, so writeHeader can sum
		// packInfo to find where each one ends.
		folders.a(folder);
		packInfo.a(folder.b);
		return cdh.c();
	}

	public void addEntry(uja lfh) {
		// The index is taken before the entry is added, so the folder refers to this entry's own
		// position in files.
		int index = files.b();
		files.a(lfh);
		// Only entries where a() is true get a folder and packed data. The others are listed in
		// the header as empty streams.
		if (lfh.a()) {
			iab folder = new iab();
			folder.e.c(index);
			hka.a(lfh, progressListener, folder);
			gab cffis = new gab(folder, files, progressListener);
			try {
				lfh.j = writeFolderStreams(folder, cffis, password, progressListener);
			} finally {
				cffis.close();
			}
		}
	}

	public void writeSignatureHeader() {
		byte addr[] = { 0, versionMajor };
		// 24 zero bytes reserve room for the start-header record. In file mode writeStartHeader
		// later overwrites them at offset 8 (6 signature bytes plus 2 version bytes).
		byte refData[] = new byte[24];
		writeBytes(signature, 0, signature.length, true);
		writeBytes(addr, 0, addr.length, true);
		writeBytes(refData, 0, 24, true);
	}

	public void closeOutput() {
		if (streamMode) {
			if (outStream != null)
				try {
					outStream.close();
				} catch (IOException e) {
					throw new ajb(e);
				}
		} else {
			try {
				randomFile.close();
			} catch (IOException e) {
				throw new ajb(e);
			}
		}
	}

	public void closeCoders() {
		files.c();
		folders.c();
		packInfo.c();
	}

	public void writeBytes(byte buf[], int off, int len, boolean notify) {
		try {
			if (streamMode) {
				if (outStream != null)
					outStream.write(buf, off, len);
			} else {
				randomFile.write(buf, off, len);
			}
			if (notify && progressListener != null)
				progressListener.a(buf, off, len);
		} catch (IOException e) {
			throw new ajb(e);
		}
	}

	/**
	 * Must follow writeArchive, which creates buffer and sets the three values.
	 */
	public byte[] getHeaderBytes() {
		return buildStartHeader(packPos, headerSize, headerCrc);
	}

	private void encodeHeader(byte buf[], rxa newPackInfo, wza newFolders, qeb coders) {
		// An empty password is passed on purpose; any header encryption comes from the AES coder
		// already in coders.
		dma cis = new dma("");
		cis.write(buf, 0, buf.length);
		dma out = new dma("");
		iab folder = new iab();
		folder.a.a(coders);
		try {
			writeFolder(folder, cis, "", out);
		} finally {
			cis.e();
		}
		byte newBuf[] = out.g();
		writeBuffer(newBuf, 0, newBuf.length);
		folder.g = true;
		// The CRC covers the plain header, so a reader can check it after decoding. Setting g
		// marks that CRC as defined.
		long folderCrc = computeCrc(buf, 0, buf.length);
		folder.h = (int) folderCrc;
		newFolders.a(folder);
		folder.e.c(0);
		newPackInfo.a(folder.b);
	}

	private void setBuffer(ByteArrayOutputStream newBuf) {
		buffer = newBuf;
	}

	/**
	 * Returns 24 bytes: a CRC of the 20-byte record (offset 8 + size 8 + CRC 4), followed by that
	 * record.
	 */
	private byte[] buildStartHeader(long nextHeaderOffset, long nextHeaderSize, int nextHeaderCrc) {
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
			return new byte[24];
		}
		byte out[] = buffer.toByteArray();
		buffer.reset();
		return out;
	}

	private void writeStartHeader(long nextHeaderOffset, long nextHeaderSize, int nextHeaderCrc) {
		// A plain stream cannot seek back, so only file mode patches the placeholder. writeBytes
		// is called with notify false so the listener does not see these bytes twice.
		if (streamMode)
			return;
		try {
			randomFile.seek(8L);
		} catch (Exception e) {
			return;
		}
		byte startHeader[] = buildStartHeader(nextHeaderOffset, nextHeaderSize, nextHeaderCrc);
		writeBytes(startHeader, 0, startHeader.length, false);
	}

	private static int computeCrc(byte buf[], int offset, int size) {
		hsa crc = new hsa();
		crc.a(buf, offset, size);
		return crc.b();
	}

	private long writeHeader(nab files, wza folders, rxa packInfo) {
		if (files.b() == 0)
			return 0L;
		long packPos = 0L;
		for (int i = 0; i < packInfo.b(); i++) {
			packPos += packInfo.a(i).b;
		}

		writeByte(1);
		if (folders.b() > 0) {
			writeByte(4);
			writePackInfo(0L, packInfo);
			writeFolders(folders);
			lwa unpackSizes = new lwa();
			kw digestsDefined = new kw();
			nwa digests = new nwa();
			for (int i = 0; i < files.b(); i++) {
				uja file = files.a(i);
				if (file.a()) {
					unpackSizes.a(file.e);
					digestsDefined.a(file.g);
					digests.c(file.f);
				}
			}

			writeSubStreams(files, folders, digestsDefined, digests);
			writeByte(0);
		}
		int numEmptyStreams = 0;
		if (files.b() == 0) {
			// Unreachable in practice, because an empty file list already returned 0 above.
			writeByte(0);
			return packPos;
		}

		// check how many files are empty
		
		writeByte(5);
		writeNumber(files.b());
		kw emptyStreams = new kw();
		for (int i = 0; i < files.b(); i++) {
			if (files.a(i).a()) {
				emptyStreams.a(false);
			} else {
				emptyStreams.a(true);
				numEmptyStreams++;
			}
		}
		// write the bit vector marking empty streams
		
		if (numEmptyStreams > 0) {
			writeByte(14);
			writeNumber(bitVectorBytes(emptyStreams));
			writeBitVector(emptyStreams);
			kw emptyFiles = new kw();
			int emptyFilesCount = 0;
			for (int i = 0; i < files.b(); i++) {
				uja file = files.a(i);
				if (!file.a()) {
					// This vector holds only the entries without a stream, so its length is
					// numEmptyStreams and not files.b().
					emptyFiles.a(!file.d);
					if (!file.d)
						emptyFilesCount++;
				}
			}

			if (emptyFilesCount > 0) {
				writeByte(15);
				writeNumber(bitVectorBytes(emptyFiles));
				writeBitVector(emptyFiles);
			}
		}

		long fileNameSizes = 0L;
		for (int i = 0; i < files.b(); i++) {
			// Each name is UTF-16LE plus a 2-byte terminator, and length() counts UTF-16 units, so
			// the count matches getBytes. "a.txt" gives (5+1)*2 = 12. The extra 1 below is the
			// nullByte written before the names.
			fileNameSizes += (files.a(i).a.length() + 1) * 2;
		}

		if (fileNameSizes > 0L) {
			fileNameSizes += 1L;
			writeByte(17);
			writeNumber(fileNameSizes);
			writeByte(nullByte);
			for (int i = 0; i < files.b(); i++) {
				String name = files.a(i).a;
				name += "\0";
				byte encodedName[] = null;
				try {
					encodedName = name.getBytes("UTF-16LE");
				} catch (UnsupportedEncodingException e) {
					throw new ajb(e);
				}
				if (encodedName != null)
					writeBuffer(encodedName, 0, encodedName.length);
			}

		}
		lwa modificationTimes = new lwa();
		for (int i = 0; i < files.b(); i++) {
			uja file = files.a(i);
			// A time of 0 means undefined. writeNumbers leaves undefined times out, and drops the
			// whole property when every time is 0.
			if (file.l != 0L) {
				long time = uja.a(file.l);
				modificationTimes.a(time);
			} else {
				modificationTimes.a(0L);
			}
		}

		writeNumbers(modificationTimes, 20);
		kw fileAttributesDefined = new kw();
		int numDefinedFileAttributes = 0;
		for (int i = 0; i < files.b(); i++) {
			boolean hasAttributes = files.a(i).b;
			fileAttributesDefined.a(hasAttributes);
			if (hasAttributes)
				numDefinedFileAttributes++;
		}

		if (numDefinedFileAttributes > 0) {
			writeProperty(fileAttributesDefined, numDefinedFileAttributes, 21, 4);
			for (int i = 0; i < files.b(); i++) {
				uja file = files.a(i);
				if (file.b)
					writeInt32(file.c);
			}

		}
		writeByte(nullByte);
		writeByte(nullByte);
		return packPos;
	}

	private void writeSubStreams(nab files, wza folders, kw digestsDefined, nwa digests) {
		writeByte(8);
		for (int i = 0; i < folders.b(); i++) {
			iab folder = folders.a(i);
			if (folder.e.b() == 1)
				continue;
			writeByte(13);
			for (int j = 0; j < folders.b(); j++)
				writeNumber(folders.a(j).e.b());
			break;
		}

		boolean difUnSize = true;
		for (int i = 0; i < folders.b(); i++) {
			iab folder = folders.a(i);
			for (int j = 0; j < folder.e.b(); j++) {
				if (j == folder.e.b() - 1)
					continue;
				uja file = files.a(folder.e.a(j));
				if (difUnSize) {
					difUnSize = false;
					writeByte(9);
				}
				writeNumber(file.e);
			}

		}

		kw baosDigestsDefined = new kw();
		nwa baosCrcs = new nwa();
		
		int idx = 0;
		for (int i = 0; i < folders.b(); i++) {
			iab folder = folders.a(i);
			int numSubDigests = folder.e.b();
			// A folder holding a single file with a folder CRC already written needs no per-file
			// digest. idx still advances, so it stays in step with digestsDefined and digests.
			if (numSubDigests == 1 && folder.g) {
				idx++;
			} else {
				for (int j = 0; j < numSubDigests; j++) {
					baosDigestsDefined.a(digestsDefined.a(idx));
					baosCrcs.c(digests.a(idx));
					idx++;
				}

			}
		}

		writeDigests(baosDigestsDefined, baosCrcs);
		writeByte(0);
	}

	private void writeFolders(wza folders) {
		if (folders.b() == 0)
			return;
		writeByte(7);
		writeByte(11);
		writeNumber(folders.b());
		writeByte(0);
		for (int i = 0; i < folders.b(); i++) {
			writeCoder(folders.a(i));
		}

		writeByte(12);
		for (int i = 0; i < folders.b(); i++) {
			iab folder = folders.a(i);
			for (int j = folder.f.b() - 1; j >= 0; j--)
				writeNumber(folder.f.a(j));

		}

		kw digestsDefined = new kw();
		nwa crcs = new nwa();
		for (int i = 0; i < folders.b(); i++) {
			iab folder = folders.a(i);
			digestsDefined.a(folder.g);
			crcs.c(folder.h);
		}

		writeDigests(digestsDefined, crcs);
		writeByte(0);
	}

	private void writeDigests(kw digestsDefined, nwa crcs) {
		int numDefined = 0;
		for (int i = 0; i < digestsDefined.b(); i++) {
			if (digestsDefined.a(i))
				numDefined++;
		}

		if (numDefined == 0)
			return;
		writeByte(10);
		// When every CRC is defined, a single 1 replaces the bit vector.
		if (numDefined == digestsDefined.b()) {
			writeByte(1);
		} else {
			writeByte(0);
			writeBitVector(digestsDefined);
		}
		for (int i = 0; i < crcs.b(); i++) {
			if (digestsDefined.a(i))
				writeInt32(crcs.a(i));
		}

	}

	private int bitVectorBytes(kw digestsDefined) {
		// Rounds up to whole bytes: 10 flags give (10+7)/8 = 2.
		return (digestsDefined.b() + 7) / 8;
	}

	/**
	 * Little-endian. 0x12345678 is written as 78 56 34 12. writeByte masks each byte, so the sign
	 * bits shifted in from a negative value are dropped.
	 */
	private void writeInt32(int value) {
		int temp = value;
		for (int i = 0; i < 4; i++) {
			writeByte(temp);
			temp >>= 8;
		}

	}

	private void writeInt64(long value) {
		long temp = value;
		for (int i = 0; i < 8; i++) {
			writeByte((int) (temp & 255L));
			temp >>= 8;
		}

	}

	private void writeNumbers(lwa numbers, int id) {
		int numDefined = 0;
		kw defined = new kw();
		for (int i = 0; i < numbers.b(); i++)
			if (numbers.a(i) != 0L) {
				numDefined++;
				defined.a(true);
			} else {
				defined.a(false);
			}

		if (numDefined == 0)
			return;
		writeProperty(defined, numDefined, id, 8);
		for (int i = 0; i < defined.b(); i++)
			if (defined.a(i))
				writeInt64(numbers.a(i));

	}

	private void writeProperty(kw defined, int numDefined, int id, int itemSize) {
		int propertySize = 0;
		if (numDefined != defined.b())
			propertySize = bitVectorBytes(defined);
		// The 2 counts the all-defined flag byte and the trailing nullByte. With 3 files and 2
		// defined attributes of 4 bytes: 1 + 8 + 2 = 11.
		long totalSize = propertySize + (long) numDefined * itemSize + 2;
		int sizeOfPropertySize = numberSize(totalSize);
		reserve(3 + propertySize + sizeOfPropertySize, itemSize);
		writeByte(id);
		writeNumber(totalSize);
		if (numDefined == defined.b()) {
			writeByte(1);
		} else {
			writeByte(0);
			writeBitVector(defined);
		}
		writeByte(nullByte);
	}

	/**
	 * Byte count writeNumber uses for value: 100 takes 1 byte, 300 takes 2.
	 */
	private static int numberSize(long value) {
		long temp = value;
		int i;
		for (i = 1; i < 9 && temp >= 1L << 7 * i; i++);
		return i;
	}

	private void reserve(int offset, int size) {
	}

	private void writeBitVector(kw defined) {
		// Bits are packed high bit first. Flags true, false, true give 0xA0. A partial last byte
		// is written with its low bits left as zero.
		int n = 0;
		int cache = 0;
		for (int i = 0; i < defined.b(); i++) {
			if (defined.a(i))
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

	private void writeCoder(iab folder) {
		// The coder list is built from folder.a only once, so writing the same folder again reuses
		// it.
		if (folder.i.b() == 0) {
			for (int i = 0; i < folder.a.b(); i++) {
				ufb coderInfo = folder.a.a(i).f();
				coderInfo.e = folder.a.a(i).c();
				folder.i.a(coderInfo);
			}

		}
		writeNumber(folder.i.b());
		for (int i = folder.i.b() - 1; i >= 0; i--) {
			ufb coderInfo = folder.i.a(i);
			byte props[] = coderInfo.e;
			long propsSize = props.length;
			long id = coderInfo.d;
			int idSize;
			// The id is written big-endian in the fewest bytes, from 1 to 8. 0x0A0B0C gives idSize
			// 3 and the bytes 0A 0B 0C.
			for (idSize = 1; idSize < 8; idSize++)
				if (id >> 8 * idSize == 0L)
					break;

			byte longID[] = new byte[15];
			for (int t = idSize - 1; t >= 0; t--) {
				longID[t] = (byte) (int) (id & 255L);
				id >>= 8;
			}

			// The low nibble holds the id length, 16 marks a complex coder (stream counts follow),
			// and 32 marks that properties follow.
			byte mask = (byte) (idSize & 15);
			boolean isSimple = coderInfo.a();
			mask |= isSimple ? ((byte) (0)) : ((byte) (16));
			mask |= propsSize != 0L ? ((byte) (32)) : ((byte) (0));
			writeByte(mask);
			writeBuffer(longID, 0, idSize);
			if (!isSimple) {
				writeNumber(coderInfo.c);
				writeNumber(coderInfo.b);
			}
			if (propsSize != 0L) {
				writeNumber(propsSize);
				writeBuffer(props, 0, (int) propsSize);
			}
		}

		for (int i = 0; i < folder.j.b(); i++) {
			dx bind = folder.j.a(i);
			writeNumber(bind.a);
			writeNumber(bind.b);
		}

		if (folder.k.b() > 1) {
			for (int i = 0; i < folder.k.b(); i++) {
				writeNumber(folder.k.a(i));
			}

		}
	}

	private void writePackInfo(long dataOffset, rxa packInfo) {
		if (packInfo.a())
			return;
		writeByte(6);
		writeNumber(dataOffset);
		writeNumber(packInfo.b());
		writeByte(9);
		for (int i = 0; i < packInfo.b(); i++) {
			writeNumber(packInfo.a(i).b);
		}

		writeByte(nullByte);
	}

	private void writeNumber(long value) {
		// Variable-length number: each extra byte sets one more high bit in the first byte, which
		// also carries the value's top bits. 100 is written as 64. 300 is written as 81 2C: the
		// first byte is 0x80 plus the top bits 0x01, followed by the low byte 0x2C.
		long firstByte = 0L;
		int mask = 128;
		int i;
		for (i = 0; i < 8; i++) {
			if (value < 1L << 7 * (i + 1)) {
				firstByte |= value >> 8 * i & 0xffL;
				break;
			}
			firstByte |= mask;
			mask >>= 1;
		}

		writeByte((int) (firstByte & 255L));
		for (; i > 0; i--) {
			writeByte((int) (value & 255L));
			value >>= 8;
		}

	}

	private void writeByte(int b) {
		buffer.write(b & 255);
	}

	private void writeBuffer(byte buf[], int offset, int length) {
		buffer.write(buf, offset, length);
	}

}
