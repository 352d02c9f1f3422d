/*
 * Parses the header database of a 7z archive read through a SeekableInputStream and fills the
 * public folder, file and pack-stream lists. readDatabase runs the whole process.
 * readSignatureHeader checks the fixed 32-byte start header, seeks to the next header and loads it
 * into the in-memory buffer. The private readers then take bytes from that buffer through
 * readByte, which falls back to the physical stream once the buffer is used up. A packed or
 * encrypted header is first run through decodeHeader, which uses applyPassword and decodeFolder
 * and replaces the buffer with the decoded bytes. The buffer, bufferPos and bufferLimit are shared
 * state, so readers must be called in the order the header's property ids dictate.
 */
package IxroLia;

import java.io.IOException;

/**
 * 7z文件读取组件
 * 
 */
class ArchiveReader
{
	/**
	 * Hold the two bytes that follow the signature in the start header; they are set but not
	 * checked here.
	 */
	private byte majorVersion, minorVersion;
	/**
	 * Compared byte by byte against the first six bytes read by readSignatureHeader.
	 */
	private byte[] signature = new byte[] { 0x37, 0x7A, (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C };
	private SeekableInputStream stream;// 7z物理流
	/**
	 * While this is non-null and non-empty, readByte serves bytes from it; it is set back to null
	 * once bufferPos reaches bufferLimit or the array end.
	 */
	private byte[] buffer = null;// 头部数据缓存
	/**
	 * bufferLimit may be smaller than buffer.length; readByte stops at whichever comes first.
	 */
	private int bufferPos = 0, bufferLimit = 0;// 数据中的当前位置
	private String password = null;// 密码
	/**
	 * Filled by readDatabase, which replaces nothing but appends, so calling it twice would add to
	 * these lists.
	 */
	public FolderList folders = new FolderList();// FolderList类数组
	public FileList files = new FileList();// FileList类数组
	public PackStreamList packStreams = new PackStreamList();// PackStreamList类数组
	/**
	 * encryptedHeader is set only inside decodeHeader, from whether the header folder uses an
	 * encrypting coder.
	 */
	public boolean packedHeader = false, encryptedHeader = false;// 是否压缩，是否加密

	/**
	 * Only stores its arguments; nothing is read until readDatabase is called.
	 */
	public ArchiveReader(SeekableInputStream stream, String password) {
		this.password = password;
		this.stream = stream;
	}
	/**
	 * 返回密码
	 * 
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * 返回包的子流
	 * 
	 * @return SubStream
	 */
	public SubStream getPackStream(PackStream packStream) {
		// The offset is absolute in the physical stream, as computed in readDatabase starting at
		// 32, so every SubStream shares the one underlying stream.
		return new SubStream(stream, packStream.offset, packStream.size);
	}

	/**
	 * 关闭流
	 * 
	 */
	public void closeStream() {
		// Wraps the IOException in ArchiveException; because this method declares nothing, that
		// exception is unchecked.
		try {
			this.stream.close();
		} catch (IOException e) {
			throw new ArchiveException(e);
		}
	}

	/**
	 * 设置流
	 * 
	 */
	public void setStream(SeekableInputStream stream) {
		this.stream = stream;
	}
	
	/**
	 * Same as closeStream, except that a null stream is ignored instead of dereferenced.
	 */
	public void close(){
		if(stream != null){
			try{
				stream.close();
			}catch(IOException e){
				throw new ArchiveException(e);
			}
		}
	}

	@SuppressWarnings("resource")
	public static void decodeFolder(Folder folder, PackStreamList packStreams, String arcEncoding,
			SeekableInputStream packedStream, FolderOutput outputStream) {
		// A fresh decoder per call, driven strictly as setPassword, start, decode, finish.
		FolderDecoder fd = new FolderDecoder();
		fd.setPassword(arcEncoding);
		fd.start();
		fd.decode(folder, packStreams, packedStream, outputStream);
		fd.finish();
	}
	/**
	 * 构造加密的Coder
	 * 
	 */
	public static void applyPassword(Folder folder, int folderIndex, PasswordCache passwordCache,
			boolean persist, String newPassword) {
		// Rebuilds coders from coderInfos, so the index of each coder matches its CoderInfo and a
		// second call replaces the earlier coder objects.
		folder.coders.clear();
		for (int j = 0; j < folder.coderInfos.size(); j++) {
			CoderInfo coderInfo = folder.coderInfos.get(j);
			Coder coder = Coder.create(coderInfo, false);
			if (coder == null)
				throw new ArchiveException(250, "Unsupported method: " + coderInfo.id);
			if (coder.isEncrypted()) {
				// With persist true the cache is ignored; with persist false and a cache present,
				// the per-folder cached password replaces newPassword even when the cache returns
				// null.
				String password = newPassword;
				// 未持久化时从缓存中取密码
				if (!persist && passwordCache != null) {
					password = passwordCache.getPassword(folderIndex);
				}
				// Only encrypting coders need a password; a folder without them never reaches this
				// check.
				if (password == null || password.length() <= 0) {
					throw new ArchiveException(105,
							"A password is required, but was not supplied.");
				}
				coder.setPassword(password);
				// Derived keys are cached by password string: a cached non-empty key skips
				// deriveKey, and a newly derived key is stored back only when not persisting and a
				// cache exists.
				if (coder instanceof AesCoder) {
					AesCoder aes = (AesCoder) coder;
					byte[] derivedKey = null;
					if (!persist && passwordCache != null)
						derivedKey = passwordCache.getKey(password);
					if (derivedKey != null && derivedKey.length > 0) {
						aes.setKey(derivedKey);
					} else {
						try {
							aes.deriveKey();
						} catch (CryptoException e) {
							throw new ArchiveException(e);
						}
						if (!persist && passwordCache != null)
							passwordCache.putKey(password, aes.getDerivedKey());
					}
				}
			}
			folder.coders.add(coder);
		}
	}

	/**
	 * 校验码
	 * 
	 */
	private static int computeCrc(byte[] data, int pos, int size) {
		// Returns the CRC as an int so it can be compared bitwise with the signed values from
		// readUInt32.
		Crc32 crc = new Crc32();
		crc.update(data, pos, size);
		return crc.getValue();
	}

	/**
	 * 校验码重载
	 * 
	 */
	private static int computeCrc(byte[] data) {
		return computeCrc(data, 0, data.length);
	}

	/**
	 * 读出Archive头，并定位读取下一个头部
	 * 
	 */
	private void readSignatureHeader() {
		// Layout of the 32 bytes: 6 signature, 2 version, 4 CRC, 8 next-header offset, 8
		// next-header size, 4 next-header CRC (6+2+4+8+8+4 = 32), all little-endian.
		byte[] buffer = new byte[32];
		if (readBytes(buffer, 0, 32) != 32)
			throw new ArchiveException("Stream length is too short");
		int pos = 0;
		for (; pos < this.signature.length; pos++) {
			if (buffer[pos] != this.signature[pos])
				throw new ArchiveException("Invalid signature");
		}
		this.majorVersion = buffer[pos];
		pos++;
		this.minorVersion = buffer[pos];
		pos++;
		int crcFromArchive = readUInt32(buffer, pos);
		pos += 4;
		long nextHeaderOffset = readUInt64(buffer, pos);
		pos += 8;
		long nextHeaderSize = readUInt64(buffer, pos);
		pos += 8;
		int nextHeaderCrc = readUInt32(buffer, pos);
		pos += 4;
		// An all-zero start header makes the method recover the next header by scanning the tail
		// of the stream for one of two marker byte pairs.
		if (crcFromArchive == 0 && nextHeaderOffset == 0 && nextHeaderSize == 0 && nextHeaderCrc == 0) {
			// 头部信息为空时，从流的末尾查找下一个头部
			try {
				// Bytes remaining after the 32 just read; the scan window is at most 500 bytes and
				// never larger than that remainder.
				long streamLen = stream.length() - stream.position();
				int bufferSize = 500;
				if (streamLen < bufferSize) {
					bufferSize = (int) streamLen;
				}
				byte[] buffer2 = new byte[bufferSize];
				stream.seek(stream.length() - bufferSize);
				stream.read(buffer2, 0, bufferSize);
				// Starting at bufferSize-2 keeps i+1 in range, and scanning backward finds the
				// match nearest the end.
				int i = bufferSize - 2;
				boolean startHeaderFound = false;
				while (i >= 0) {
					// 查找头部起始标记
					if ((buffer2[i] == 0x17 && buffer2[i + 1] == 0x06) || (buffer2[i] == 0x01 && buffer2[i + 1] == 0x04)) {
						startHeaderFound = true;
						break;
					}
					i--;
				}
				if (startHeaderFound) {
					// start header found
					nextHeaderSize = bufferSize - i;
					nextHeaderOffset = streamLen - nextHeaderSize;
					// The CRC is computed from the recovered bytes themselves, so the check after
					// reading them again always matches.
					nextHeaderCrc = computeCrc(buffer2, i, (int) nextHeaderSize);
				} else if (stream.length() == 32) {
					// 只有Archive Header
					return;
				} else {
					throwHeaderError("Cannot find next header.");
				}
			} catch (IOException e) {
				throw new ArchiveException(e);
			}
		} else {
			// The start-header CRC covers only the 20 bytes from offset 12 (offset, size, next
			// CRC), not the signature or version.
			int computedCrc = computeCrc(buffer, 12, 20);
			if (computedCrc != crcFromArchive) {
				throwHeaderError("Header invalid");
			}
		}
		try {
			// Offset and size must fit inside the bytes after the start header; writing the test
			// as size > available - offset avoids the long overflow that offset + size could
			// cause.
			long available = stream.length() - buffer.length;
			if (nextHeaderOffset < 0 || nextHeaderOffset > available || nextHeaderSize < 0
					|| nextHeaderSize > available - nextHeaderOffset) {
				throwHeaderError("Next header size invalid");
			}
			stream.seek(buffer.length + nextHeaderOffset);
		} catch (IOException e) {
			throw new ArchiveException(e);// 无法跳转到Index Header
		}
		if ((nextHeaderSize) > Integer.MAX_VALUE) {
			throw new ArchiveException("The header size is:" + nextHeaderSize + ",This version does not support huge array.");
		}
		// Java arrays are int-indexed, which is why the size was capped at Integer.MAX_VALUE just
		// above.
		byte[] footBuffer = new byte[(int) nextHeaderSize];
		readBytes(footBuffer, 0, (int) nextHeaderSize);
		if (computeCrc(footBuffer) != nextHeaderCrc) {
			throwHeaderError("Next header invalid");
		}// 验证校验码，并设置缓存数据
		// From here on readByte consumes the next header from memory instead of the stream.
		setBuffer(footBuffer, (int) nextHeaderSize);
	}

	/**
	 * 填充缓存数据
	 * 
	 */
	private void setBuffer(byte[] buffer, int limit) {
		this.bufferPos = 0;
		this.bufferLimit = limit;
		this.buffer = buffer;
	}

	/**
	 * 通过正式流进行扫描
	 * 
	 */
	public void readDatabase() throws ArchiveException {
		readSignatureHeader();// 验证签名，并校验码
		// readNumberAsInt truncates, so -1 means a number whose low 32 bits are all ones; the
		// lists then stay empty.
		int pidType = readNumberAsInt();
		if (pidType == -1)
			return;
		DataVector lastDataVector = new DataVector();
		// Any first id other than 1 is treated as a packed header. decodeHeader gets fileEndBias
		// 32 so the pack position counts from the end of the start header; the readNumberAsInt
		// that follows consumes the first id of the decoded header.
		if (pidType != 1) {
			// 进行解压，加密的情况处理起来也是如此
			this.packedHeader = true;
			decodeHeader(32, 0, lastDataVector);// 解压对象包
			readNumberAsInt();
		} else {
			this.packedHeader = false;
			this.encryptedHeader = false;
		}
		// Optional blocks are accepted only in the fixed order 2, 3, 4, followed by 0 or 5.
		pidType = readNumberAsInt();
		if (pidType == 2) {
			skipArchiveProperties();// 跳过无关属性
			pidType = readNumberAsInt();
		}
		if (pidType == 3) {
			decodeHeader(0, 0, lastDataVector);
			pidType = readNumberAsInt();
		}
		LongList packSizes = new LongList();
		BitVector packCrcDefined = new BitVector();
		IntList packCrcs = new IntList();
		LongList unpackSizes = new LongList();
		BitVector digestsDefined = new BitVector();
		IntList digests = new IntList();
		IntList numUnpackStreamsInFolders = new IntList();
		if (pidType == 4) {
			readStreamsInfo(lastDataVector, 0,
					packSizes, packCrcDefined, packCrcs, this.folders, numUnpackStreamsInFolders, unpackSizes,
					digestsDefined, digests);// 读取流信息
			// Pack streams are laid end to end starting right after the start header: sizes 100
			// and 50 give offsets 32 and 132.
			long oldPos = 32;
			for (int i = 0; i < packSizes.size(); i++) {
				PackStream packStream = new PackStream();
				packStream.offset = oldPos;
				packStream.size = packSizes.get(i);
				// readPackInfo fills zero CRCs when no digest block is present, so this index
				// exists for every pack stream.
				packStream.crc = packCrcs.get(i);
				oldPos += packStream.size;
				this.packStreams.add(packStream);
			}// 读取pack流信息
			int packStreamIndex = 0;
			// Folders take pack streams in order: a folder with two packed streams takes the next
			// two, and packStreamIndex carries the running position.
			for (int i = 0; i < this.folders.size(); i++) {
				Folder folder = this.folders.get(i);
				folder.numUnpackStreams = numUnpackStreamsInFolders.get(i);
				folder.packStreams = new PackStreamList();
				for (int j = 0; j < folder.packedStreams.size(); j++) {
					folder.packStreams.add(this.packStreams.get(packStreamIndex + j));
				}
				packStreamIndex += folder.packedStreams.size();
			}
			pidType = readNumberAsInt();
		}
		IntList fileNameProperties = new IntList();
		// Id 0 here means the header has no file block, so files stays empty.
		if (pidType == 0)
			return;//不包含文件信息
		if (pidType != 5)
			throwFormatInvalid();// 流的头部不正确
		// Collects the property ids seen so far; readFilesInfo appends its own.
		if (!packSizes.isEmpty())// 记录已读到的属性
			fileNameProperties.add(6);
		if (!digests.isEmpty())
			fileNameProperties.add(10);
		readFilesInfo(this.files, fileNameProperties, unpackSizes, digests, digestsDefined, lastDataVector);
		// Each folder claims numUnpackStreams files that have streams; stream-less files are
		// passed over but still advance fileIndex. For example, files [stream, dir, stream] and
		// one folder with 2 streams give fileIndices [0, 2].
		int fileIndex = 0;//设置文件夹压缩文件信息
		for (int i = 0; i < this.folders.size(); i++) {
			Folder folder = this.folders.get(i);
			int t = 0;
			while (t < folder.numUnpackStreams) {
				FileEntry fileEntry = this.files.get(fileIndex);
				fileEntry.index = fileIndex;
				// Only files visited by this loop get index and encrypted set; stream-less files
				// after the last folder keep their defaults.
				fileEntry.encrypted = folder.usesEncryption();
				if (fileEntry.hasStream()) {
					folder.fileIndices.add(fileIndex);
					t++;
				}
				fileIndex++;
			}
		}
	}
/**
 * 跳过无关属性
 * 
 */
	private void skipArchiveProperties() {
		// Reads property ids until a zero id.
		for (;;) {
			int propertyId = readNumberAsInt();
			if (propertyId == 0)
				break;
			doNothing();
		}
	}
/**
 * 读取外部数据
 * 
 */
	private void readExternalData(DataVector lastDataVector) {
		// A non-zero byte switches the buffer to an entry of lastDataVector, whose index must lie
		// between 1 and size-1; a zero byte leaves the current buffer in place.
		boolean external = readByte() != 0;
		if (external) {
			int dataIndex = readCount();
			if (dataIndex <= 0 || dataIndex >= lastDataVector.size())
				throwHeaderError("Read External part data error");
			setBuffer(lastDataVector.get(dataIndex), lastDataVector.get(dataIndex).length);
		}
	}
/**
 * 读取文件信息
 * 
 */
	private void readFilesInfo(FileList files, IntList fileNameProperties, LongList unpackSizes, IntList digests, BitVector digestsDefined, DataVector lastDataVector) {
		// Creates numFiles blank entries, then reads property blocks, each an id, a size and a
		// payload, until id 0.
		files.clear();
		int numFiles = readCount();
		for (int i = 0; i < numFiles; i++) {
			files.add(new FileEntry());
		}
		fileNameProperties.add(9);
		BitVector emptyStreamFlags = new BitVector();
		// Prefilled with false so that, without an id 14 block, every file is treated as having a
		// stream.
		fillBits(emptyStreamFlags, numFiles, false);
		BitVector emptyFileFlags = new BitVector();
		BitVector antiFileFlags = new BitVector();
		int numEmptyStreams = 0;
		for (;;) {
			int propertyId = readNumberAsInt();
			if (propertyId == 0)
				break;
			long size = readNumber();
			boolean parsed = true;
			boolean propertyIdNeedReaded = true;
			// Ids above 2^30 are not interpreted; their payload is skipped by its size.
			if (propertyId > 1 << 30) {
				parsed = false;
			} else {
				switch (propertyId) {
				case 14:
					readBitVector(numFiles, emptyStreamFlags);
					// Counts set flags to size the other two vectors: flags true,false,true for
					// three files give numEmptyStreams 2.
					for (int i = 0; i < emptyStreamFlags.size(); i++) {
						if (emptyStreamFlags.get(i))
							numEmptyStreams++;
					}
					fillBits(emptyFileFlags, numEmptyStreams, false);
					fillBits(antiFileFlags, numEmptyStreams, false);
					break;
				case 15:
					readBitVector(numEmptyStreams, emptyFileFlags);
					break;
				case 16:
					readBitVector(numEmptyStreams, antiFileFlags);
					break;
				case 17:
					readExternalData(lastDataVector);
					for (int i = 0; i < files.size(); i++) {
						// Names are read in file order, each terminated by a zero 16-bit unit.
						String name = readName();
						files.get(i).name = name;
					}
					break;
				case 18:
					LongList creationTimes = new LongList();
					readOptionalUInt64s(lastDataVector, creationTimes, numFiles);
					for (int i = 0; i < numFiles; i++) {
						// Files whose time is not defined get 0 passed to toTime.
						files.get(i).createdTime = FileEntry.toTime(creationTimes.get(i));
					}
					break;
				case 19:
					LongList lastAccessTimes = new LongList();
					readOptionalUInt64s(lastDataVector, lastAccessTimes, numFiles);
					for (int i = 0; i < numFiles; i++) {
						files.get(i).accessTime = FileEntry.toTime(lastAccessTimes.get(i));
					}
					break;
				case 20:
					LongList lastWriteTimes = new LongList();
					readOptionalUInt64s(lastDataVector, lastWriteTimes, numFiles);
					for (int i = 0; i < numFiles; i++) {
						files.get(i).modifiedTime = FileEntry.toTime(lastWriteTimes.get(i));
					}
					break;
				case 21:
					BitVector bitVector = new BitVector();
					// Attributes follow the same layout as times: a definition mask, an optional
					// external switch, then 4-byte values only for defined files.
					readOptionalBitVector(files.size(), bitVector);
					readExternalData(lastDataVector);
					for (int i = 0; i < numFiles; i++) {
						FileEntry file = files.get(i);
						file.hasAttributes = bitVector.get(i);
						if (file.hasAttributes) {
							file.attributes = readInt32();
						}
					}
					break;
				case 24:
					LongList startPos = new LongList();
					readOptionalUInt64s(lastDataVector, startPos, numFiles);
					for (int i = 0; i < numFiles; i++) {
						FileEntry fileEntry = files.get(i);
						fileEntry.startPos = startPos.get(i);
					}
					break;
				case 25:
					// Every padding byte must be zero; this id is not recorded in
					// fileNameProperties.
					for (long t = 0; t < size; t++) {
						if (readByte() != 0) {
							throwFormatInvalid();
						}
					}
					propertyIdNeedReaded = false;
					break;
				// Unknown ids are not recorded and their payload is skipped by size.
				default:
					parsed = false;
					propertyIdNeedReaded = false;
				}
			}
			// Handled ids consume their own payload; size is used only to skip ids that were not
			// handled.
			if (parsed) {
				if (propertyIdNeedReaded)
					fileNameProperties.add(propertyId);
			} else {
				skipBytes(size);
			}
		}
		int numAntiItems = 0;
		for (int i = 0; i < numEmptyStreams; i++) {
			if (antiFileFlags.get(i))
				numAntiItems++;
		}
		int indexEmptyStream = 0;
		int indexSize = 0;
		// Files with streams take sizes and CRCs from the sub-stream lists in order through
		// indexSize; empty-stream files take emptyFileFlags in order through indexEmptyStream. For
		// stream, empty, stream, files 0 and 2 use entries 0 and 1.
		for (int i = 0; i < numFiles; i++) {
			FileEntry file = files.get(i);
			if (!emptyStreamFlags.get(i)) {
				file.isDir = false;
				file.size = unpackSizes.get(indexSize);
				file.crc = digests.get(indexSize);
				file.crcDefined = digestsDefined.get(indexSize);
				indexSize++;
			} else {
				// A set empty-file flag marks a zero-length file; a clear one marks a directory.
				file.isDir = !emptyFileFlags.get(indexEmptyStream);
				antiFileFlags.get(indexEmptyStream);
				indexEmptyStream++;
				file.size = 0;
				file.crcDefined = false;
			}
		}
	}
/**
 * 抛出异常
 * 
 */
	private void throwFormatInvalid() throws ArchiveException {
		// Always throws; callers rely on this and have no code path after the call for the failing
		// case.
		throw new ArchiveException("Format invalid");
	}
/**
 * 抛出带说明的格式异常
 * 
 */
	private void throwHeaderError(String msg) throws ArchiveException {
		// Always throws, prefixing the message; callers likewise rely on it not returning.
		throw new ArchiveException("Format invalid:" + msg);

	}
/**
 * 文件流信息读取
 * 
 */
	private long readStreamsInfo(DataVector lastDataVector, long fileEndBias, LongList packSizes, BitVector packCrcDefined, IntList packCrcs, FolderList folders, IntList numUnpackStreamsInFolders,
			LongList unpackSizes, BitVector digestsDefined, IntList digests) {
		// Handles ids 6, 7 and 8 in any order until 0 and returns packPos from the last id 6
		// block, or 0 if none appeared; any other id fails.
		long packPos = 0;
		for (;;) {
			int propertyId = readNumberAsInt();
			if (propertyId > (1 << 30))
				throwFormatInvalid();
			switch (propertyId) {
			case 0:
				return packPos;
			case 6:
				packPos = readPackInfo(fileEndBias, packSizes, packCrcDefined, packCrcs);
				break;
			case 7:
				readUnpackInfo(lastDataVector, folders);
				break;
			case 8:
				readSubStreamsInfo(folders, numUnpackStreamsInFolders, unpackSizes, digestsDefined, digests);
				break;
			default:
				throwFormatInvalid();
			}
		}

	}
/**
 * 读取子流信息
 * 
 */
	private void readSubStreamsInfo(FolderList folders, IntList numUnpackStreamsInFolders, LongList unpackSizes, BitVector digestsDefined, IntList digests) {
		// The first loop reads the optional per-folder counts (id 13) until it reaches 9, 10 or 0;
		// other ids are passed over without consuming a payload.
		numUnpackStreamsInFolders.clear();
		int type;
		{
			for (;;) {
				type = readNumberAsInt();
				if (type == 13) {
					for (int i = 0; i < folders.size(); i++) {
						numUnpackStreamsInFolders.add(readCount());
					}
					continue;
				}
				if (type == 10 || type == 9 || type == 0) {
					break;
				}
				doNothing();
			}
		}
		// Without id 13 each folder has one sub-stream.
		if (numUnpackStreamsInFolders.isEmpty()) {
			for (int i = 0; i < folders.size(); i++) {
				numUnpackStreamsInFolders.add(1);
			}
		}
		// With n sub-streams, n-1 sizes are explicit under id 9 and the last is the remainder: a
		// 1000-byte folder with sizes 200 and 300 gets 500 appended. Folders with 0 sub-streams
		// add nothing.
		for (int i = 0; i < numUnpackStreamsInFolders.size(); i++) {
			int numSubstreams = numUnpackStreamsInFolders.get(i);
			if (numSubstreams == 0)
				continue;
			long sum = 0;
			for (int j = 1; j < numSubstreams; j++) {
				if (type == 9) {
					long size = readNumber();
					unpackSizes.add(size);
					sum += size;
				}
			}
			unpackSizes.add(folders.get(i).unpackSize() - sum);
		}
		if (type == 9) {
			type = readNumberAsInt();
		}
		int numDigests = 0;
		int numDigestsTotal = 0;
		{
			// numDigests counts only sub-streams whose CRC the folder does not already give; a
			// folder with one sub-stream and a defined folder CRC reuses it.
			for (int i = 0; i < folders.size(); i++) {
				int numSubstreams = numUnpackStreamsInFolders.get(i);
				if (numSubstreams != 1 || !folders.get(i).crcDefined) {
					numDigests += numSubstreams;
				}
				numDigestsTotal += numSubstreams;
			}
		}
		for (;;) {
			// Merges both CRC sources in folder order: the folder CRC for the single-stream case,
			// otherwise the next entries of the list that was just read.
			if (type == 10) {
				BitVector digestsDefined2 = new BitVector();
				IntList digests2 = new IntList();
				readDigests(numDigests, digestsDefined2, digests2);
				int digestIndex = 0;
				for (int i = 0; i < folders.size(); i++) {
					int numSubstreams = numUnpackStreamsInFolders.get(i);
					Folder folder = folders.get(i);
					if (numSubstreams == 1 && folder.crcDefined) {
						digestsDefined.add(true);
						digests.add(folder.crc);
					} else {
						for (int j = 0; j < numSubstreams; j++, digestIndex++) {
							digestsDefined.add(digestsDefined2.get(digestIndex));
							digests.add(digests2.get(digestIndex));
						}
					}
				}
			} else if (type == 0) {
				// When no CRC flag is set, the lists are reset to numDigestsTotal undefined zero
				// entries so the indexed reads in readFilesInfo still find an entry.
				if (!digestsDefined.anySet()) {
					fillBits(digestsDefined, numDigestsTotal, false);
					digests.clear();
					for (int i = 0; i < numDigestsTotal; i++) {
						digests.add(0);
					}
				}
				return;
			}else{
				doNothing();
			}
			type = readNumberAsInt();
		}
	}
/**
 * 读取流信息
 * 
 */
	private long readPackInfo(long fileEndBias, LongList packSizes, BitVector digestsDefined, IntList digests) {
		// Reads the pack position and count, requires id 9 before the sizes, then accepts optional
		// digest blocks (id 10) until 0.
		long packPos = readNumber();
		int numPackStreams = readCount();
		skipToProperty(9);
		packSizes.clear();
		for (int i = 0; i < numPackStreams; i++) {
			long size = readNumber();
			packSizes.add(size);
		}
		for (;;) {
			int type = readNumberAsInt();
			if (type == 0) {
				if (!digestsDefined.anySet()) {
					fillBits(digestsDefined, numPackStreams, false);
					digests.clear();
					for (int i = 0; i < numPackStreams; i++) {
						digests.add(0);
					}
				}
				return packPos;
			} else if (type == 10) {
				readDigests(numPackStreams, digestsDefined, digests);
			} else {
				doNothing();
			}
		}
	}
/**
 * 读取校验码列表
 * 
 */
	private void readDigests(int numItems, BitVector digestsDefined, IntList digests) {
		// Both lists end with exactly numItems entries; undefined items get CRC 0 and nothing is
		// read for them.
		readOptionalBitVector(numItems, digestsDefined);
		digests.clear();
		for (int i = 0; i < numItems; i++) {
			int crc = 0;
			if (digestsDefined.get(i)) {
				crc = readInt32();
			}
			digests.add(crc);
		}
	}
/**
 * 读取解压缩信息
 * 
 */
	private void readUnpackInfo(DataVector lastDataVector, FolderList folders) {
		// Requires id 11, then the folder count, an optional external switch and the folder
		// definitions; then id 12 with one unpack size per coder output in folder order; then
		// optional folder CRCs (id 10) until 0.
		skipToProperty(11);
		int numFolders = readCount();
		readExternalData(lastDataVector);
		folders.clear();
		for (int i = 0; i < numFolders; i++) {
			Folder folder = new Folder();
			folders.add(folder);
			readFolder(folder);
		}
		skipToProperty(12);
		for (int i = 0; i < numFolders; i++) {
			Folder folder = folders.get(i);
			// Reads as many sizes as the folder's totalOutStreams reports, which depends on the
			// coder counts readFolder stored.
			int numOutStreams = folder.totalOutStreams();
			for (int j = 0; j < numOutStreams; j++) {
				folder.unpackSizes.add(readNumber());
			}
		}
		for (;;) {
			int type = readNumberAsInt();
			if (type == 0)
				break;
			if (type == 10) {
				BitVector defined = new BitVector();
				IntList crcs = new IntList();
				readDigests(numFolders, defined, crcs);
				for (int i = 0; i < numFolders; i++) {
					Folder folder = folders.get(i);
					folder.crcDefined = defined.get(i);
					folder.crc = crcs.get(i);
				}
			} else {
				doNothing();
			}
		}

	}
/**
 * 读取头部信息
 * 
 */
	private long decodeHeader(long fileEndBias, long readerBias, DataVector lastDataVector) throws ArchiveException {
		// The current buffer must hold a streams-info block locating the packed header; only
		// folder 0 and the first pack stream are used.
		LongList packSizes = new LongList();
		BitVector packCrcDefined = new BitVector();
		IntList packCrcs = new IntList();
		FolderList folders = new FolderList();
		long packPos = readStreamsInfo(null, readerBias, packSizes, packCrcDefined, packCrcs, folders, new IntList(), new LongList(), new BitVector(), new IntList());
		Folder folder = folders.get(0);
		PackStreamList packStreams = new PackStreamList();
		// Offsets start at 0 because headerStream below holds only the packed bytes, not the whole
		// archive.
		long packSizeBias = 0;
		for (int i = 0; i < packSizes.size(); i++) {
			PackStream packStream = new PackStream();
			packStream.offset = packSizeBias;
			packStream.size = packSizes.get(i);
			packStream.crc = packCrcs.get(i);
			packSizeBias += packStream.size;
			packStreams.add(packStream);
		}
		encryptedHeader = folder.usesEncryption();
		folder.numUnpackStreams = 1;
		long savedRealSize = packSizes.get(0);
		try {
			// The packed size must be non-negative, fit in the bytes after fileEndBias + packPos,
			// and fit in an int array.
			long available = stream.length() - fileEndBias - packPos;
			if (packPos < 0 || savedRealSize < 0 || savedRealSize > available || savedRealSize > Integer.MAX_VALUE) {
				throwHeaderError("Packed header size invalid");
			}
		} catch (IOException e) {
			throw new ArchiveException(e);
		}
		byte[] compressedData = new byte[(int) savedRealSize];
		// Absolute position is fileEndBias + packPos: with bias 32 and packPos 1000 the read
		// starts at byte 1032.
		SubStream wrappedStream = new SubStream(stream, fileEndBias + packPos, savedRealSize);
		wrappedStream.read(compressedData, 0, compressedData.length);
		SeekableInputStream headerStream = null;
		try {
			headerStream = new SeekableInputStream(compressedData);
		} catch (IOException e) {
			throw new ArchiveException(e);
		}
		// Persist true with no cache means the reader's own password is always used for the
		// header.
		applyPassword(folder, 0, null, true, password);
		{
			MemoryOutput outputStream = new MemoryOutput("");
			decodeFolder(folder, packStreams, "", headerStream, outputStream);
			byte[] datas = outputStream.toByteArray();
			// The decoded bytes become the new buffer and replace whatever was left of the
			// previous one.
			setBuffer(datas, datas.length);
		}
		return packPos;
	}
/**
 * 读取文件夹信息
 * 
 */
	private void readFolder(Folder folder) {
		// Per coder: one flag byte whose low 4 bits give the id length, the id bytes big-endian
		// (0A 0B gives 0x0A0B), then optional stream counts and properties.
		int numCoders = readCount();
		folder.coderInfos.clear();
		int numInStreams = 0;
		int numOutStreams = 0;
		for (int i = 0; i < numCoders; i++) {
			int mainByte = readByte();
			int IDSize = mainByte & 0xF;
			byte[] idByte = new byte[15];
			// The 15-byte array holds any 4-bit length, so reading happens before the length
			// check.
			readBytes(idByte, 0, IDSize);
			if (IDSize > 8) {
				throwFormatInvalid();
			}
			long id = 0;
			for (int j = 0; j < IDSize; j++) {
				id |= (idByte[IDSize - 1 - j] & 0xFFL) << (8 * j);
			}
			CoderInfo decompressionMethod = CoderInfo.fromId(id);
			folder.coderInfos.add(decompressionMethod);
			// Bit 0x10 clear means one input and one output; set means both counts follow. Bit
			// 0x20 means properties follow with their length; bit 0x80 is rejected.
			boolean isSimple = ((mainByte & 0x10) == 0);
			decompressionMethod.numInStreams = 1;
			decompressionMethod.numOutStreams = 1;
			if (!isSimple) {
				decompressionMethod.numInStreams = readCount();
				decompressionMethod.numOutStreams = readCount();
			}
			if ((mainByte & 0x20) != 0) {
				int propsSize = readCount();
				decompressionMethod.properties = new byte[propsSize];
				readBytes(decompressionMethod.properties, 0, propsSize);
			}
			if ((mainByte & 0x80) != 0) {
				throwFormatInvalid();
			}
			numInStreams += decompressionMethod.numInStreams;
			numOutStreams += decompressionMethod.numOutStreams;
		}
		// There is one bind pair fewer than the total outputs, and pack streams are the inputs not
		// bound: 3 inputs and 2 outputs give 1 bind pair and 2 explicit pack streams.
		int numBindPairs = numOutStreams - 1;
		folder.bindPairs.clear();
		for (int i = 0; i < numBindPairs; i++) {
			BindPair bp = new BindPair();
			bp.inIndex = readCount();
			bp.outIndex = readCount();
			folder.bindPairs.add(bp);
		}
		if (numInStreams < numBindPairs) {
			throwFormatInvalid();
		}
		int numPackStreams = numInStreams - numBindPairs;
		folder.packedStreams.clear();
		// With a single pack stream its index is implied as the first input with no bind pair;
		// exactly one must be found.
		if (numPackStreams == 1) {
			for (int i = 0; i < numInStreams; i++) {
				if (folder.findBindPairIndex(i) < 0) {
					folder.packedStreams.add(i);
					break;
				}
			}
			if (folder.packedStreams.size() != 1) {
				throwFormatInvalid();
			}
		} else {
			for (int i = 0; i < numPackStreams; i++) {
				folder.packedStreams.add(readCount());
			}
		}
	}
/**
 * 用同一个值填充位向量
 * 
 */
	private static void fillBits(BitVector bits, int size, boolean value) {
		bits.clear();
		for (int i = 0; i < size; i++) {
			bits.add(value);
		}
	}
/**
 * 从缓存流中读取16位的整形数据
 * 
 */
	private static int readUInt16(byte[] buffer, int pos) {
		// Little-endian.
		int value = 0;
		int i = 0;
		for (; i < 2; i++) {
			value |= (buffer[pos + i] & 0xFF) << (8 * i);
		}
		return value;
	}
/**
 * 从缓存流中读取32位的整形数据
 * 
 */
	private static int readUInt32(byte[] buffer, int pos) {
		// Little-endian; values of 2^31 or more come back negative because the result is an int.
		int value = 0;
		int i = 0;
		for (; i < 4; i++) {
			value |= (buffer[pos + i] & 0xFF) << (8 * i);
		}
		return value;
	}
/**
 * 从缓存流中读取64位的整形数据
 * 
 */
	private static long readUInt64(byte[] buffer, int pos) {
		long high = readUInt32(buffer, pos + 4);
		high <<= 32;
		// Masking stops sign extension: without it a low word of -1 would set all 32 high bits.
		long low = 0xFFFFFFFFL & readUInt32(buffer, pos);
		return high | low;
	}
/**
 * 读取可选的64位数据列表
 * 
 */
	private void readOptionalUInt64s(DataVector lastDataVector, LongList longs, int numFiles) {
		// Undefined entries get 0, and nothing is read for them.
		BitVector bitVector = new BitVector();
		readOptionalBitVector(numFiles, bitVector);
		readExternalData(lastDataVector);
		for (int i = 0; i < numFiles; i++) {
			long value = 0;
			if (bitVector.get(i)) {
				value = readInt64();
			}
			longs.add(value);
		}
	}
/**
 * 按位读取位向量，高位在前
 * 
 */
	private void readBitVector(int numItems, BitVector bitVector) {
		// Most significant bit first: byte 0xA0 read for 3 items gives true, false, true.
		bitVector.clear();
		int b = 0;
		int mask = 0;
		for (int i = 0; i < numItems; i++) {
			if (mask == 0) {
				b = readByte();
				mask = 0x80;
			}
			bitVector.add((b & mask) != 0);
			mask >>= 1;
		}
	}
/**
 * 读取位向量，首字节非0时全部为true
 * 
 */
	private void readOptionalBitVector(int numItems, BitVector bitVector) {
		// A zero first byte means explicit bits follow; any other value means all true with
		// nothing more to read.
		boolean externalBool = (readByte() == 0);
		if (externalBool) {
			readBitVector(numItems, bitVector);
		} else {
			bitVector.clear();
			for (int i = 0; i < numItems; i++)
				bitVector.add(true);
		}
	}
/**
 * 跳到指定的属性
 * 
 */
	private void skipToProperty(int requiredPropertyId) {
		// Reads ids until the required one appears and fails on 0; after each other id exactly one
		// byte is consumed.
		for (;;) {
			int propertyId = readNumberAsInt();
			if (propertyId == requiredPropertyId)
				break;
			if (propertyId == 0)
				throwFormatInvalid();
			readByte();
		}
	}

	private void doNothing() {
	}
/**
 * 跳过指定数量的字节
 * 
 */
	private void skipBytes(long size) {
		for (long t = 0; t < size; t++) {
			readByte();
		}
	}
/**
 * 读取以0结尾的UTF-16LE名称
 * 
 */
	private String readName() {
		// Each 16-bit unit is appended as a char, so surrogate pairs stay as two chars.
		StringBuffer sb = new StringBuffer();
		byte[] buffer = new byte[2];
		for (;;) {
			readBytes(buffer, 0, 2);
			int val = readUInt16(buffer, 0);
			if (val == 0)
				break;
			sb.append((char) val);
		}
		return sb.toString();
	}
/**
 * 读取数量值
 * 
 */
	private int readNumberAsInt() {
		// Truncates to the low 32 bits with no range check, unlike readCount.
		return (int) readNumber();
	}
/**
 * 读取数量值
 * 
 */
	private int readCount() {
		// Besides the int range, a count is rejected when it exceeds the bytes left in the loaded
		// buffer, which caps list sizes by the header size.
		long value = readNumber();
		if (value < 0 || value > Integer.MAX_VALUE
				|| (this.buffer != null && value > this.bufferLimit - this.bufferPos)) {
			throwFormatInvalid();
		}
		return (int) value;
	}
/**
 * 读取数量值
 * 
 */
	private long readNumber() {
		// The leading one bits of the first byte say how many little-endian bytes follow, and its
		// remaining low bits form the top part. Example: first byte 0x85 then 0x10: bit 7 is set,
		// so 0x10 is read; bit 6 is clear, so 0x85 & 0x3F = 5 is shifted by 8, giving 0x510.
		int firstByte = readByte();
		int mask = 0x80;
		long value = 0;
		for (int i = 0; i < 8; i++) {
			if ((firstByte & mask) == 0) {
				long highPart = firstByte & (mask - 1);
				value += (highPart << (8 * i));
				break;
			}
			int b = readByte();
			value |= ((long) b << (8 * i));

			mask >>= 1;
		}
		return value;
	}
/**
 * 读取32位整形数据
 * 
 */
	private int readInt32() {
		byte[] buffer = new byte[4];
		readBytes(buffer, 0, 4);
		return readUInt32(buffer, 0);
	}
/**
 * 读取64位整形数据
 * 
 */
	private long readInt64() {
		byte[] buffer = new byte[8];
		readBytes(buffer, 0, 8);
		return readUInt64(buffer, 0);
	}
/**
 * 从缓冲器里读出多字节到数据缓存buffer中
 * 
 */
	private int readBytes(byte[] data, int off, int size) throws ArchiveException {
		// Stops early at the end of the array and returns how many bytes were stored.
		int i = 0;
		for (; i < size; i++) {
			if (off + i >= data.length) {
				break;
			}
			data[off + i] = (byte) readByte();
		}
		return i;
	}
/**
 * 读取数据
 * 
 */
	private int readByte() throws ArchiveException {
		// After the byte at the last allowed position is taken the buffer is dropped: with limit
		// 3, the fourth call reads from the stream.
		if (this.buffer != null && this.buffer.length > 0) {
			byte b = this.buffer[this.bufferPos];
			this.bufferPos++;
			if (this.bufferPos >= this.buffer.length || this.bufferPos >= this.bufferLimit) {
				this.buffer = null;
				this.bufferPos = 0;
				this.bufferLimit = 0;
			}
			return b & 0xFF;
		} else {
			try {
				return stream.readByte() & 0xFF;
			} catch (IOException e) {
				throw new ArchiveException(e);
			}
		}
	}
	
}
