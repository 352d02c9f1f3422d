/*
 * Rewrites an archive read from the given options into a new target file, keeping only the entries
 * the update context includes. The constructor reads the source database. defragment then opens
 * the target and writes its signature header, and copies each folder either by re-encoding it or
 * by copying its packed streams unchanged. It then appends the included entries that have no
 * stream, writes the archive header and closes both files. The reader, writer, target file and
 * context are shared fields, so prepareDefrag must run before finish, and finish leaves the writer
 * and file null.
 */
package IxroLia;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

class DataFileDefragmenter
{
  private ArchiveOptions source;
  private ArchiveReader reader = null;
  private UpdateContext context = null;
  /**
   * Target path; also used to create the temporary output files for re-encoded folders.
   */
  private String path = "";

  private ArchiveWriter writer = null;
  private OutputFile file = null;
  /**
   * Null when the target file offers no random access; the writer then streams into a buffer and
   * the header is patched in memory at close.
   */
  private RandomAccessFile randomFile = null;

  public DataFileDefragmenter(ArchiveOptions options, String password)
  {
    this.source = options;
    this.reader = new ArchiveReader(options, password);
    this.reader.readDatabase();
  }

  /**
   * The order matters. Opening writes the signature header, then folders are copied, then entries
   * without streams, and the header is written last: prepareDefrag, then finish, which a caller
   * may also call in two parts.
   */
  public void defragment(UpdateContext updateContext, String targetPath) {
    prepareDefrag(updateContext, targetPath);
    finish();
  }

  public ArchiveEntry newEntry(boolean encrypt, int type, String name, int attributes, InputStream input, long size, long modified, int options)
    throws IOException
  {
    return EntryFactory.create(this.writer, this.path, this.context, encrypt, type, name, attributes, input, size, modified);
  }

  public void prepareDefrag(UpdateContext updateContext, String targetPath)
  {
    this.context = updateContext;
    this.path = targetPath;
    openTargetFile();
    try {
      copyFolders();
    } catch (RuntimeException e) {
      // The target is closed; the source stays open so that restartDefrag can run again.
      this.writer.closeOutput();
      throw e;
    }
  }

  public void finish() {
    // Entries without streams are added only after all folders, so they come after every streamed
    // file in the writer's list.
    copyEntriesWithoutStreams();
    closeTargetFile();
  }

  public void restartDefrag(UpdateContext updateContext, String targetPath) {
    defragment(updateContext, targetPath);
  }

  private void openTargetFile() {
    this.file = new OutputFile(this.path);
    this.randomFile = this.file.openRandomAccess();
    if (this.randomFile != null)
    {
      this.writer = new ArchiveWriter(this.randomFile, this.context, this.reader.getPassword());
    }
    else
    {
      this.writer = new ArchiveWriter(this.file.getStream(), this.context, this.reader.getPassword());
    }
    this.writer.writeSignatureHeader();
  }

  // Folders with removed or changed entries are re-encoded; untouched folders are copied as raw packed blocks.
  private void copyFolders()
  {
    for (int i = 0; i < this.reader.folders.size(); i++)
    {
      Folder newFolder = new Folder();
      Folder sourceFolder = this.reader.folders.get(i);

      // These counters decide what happens to the folder: if every entry was removed it is
      // dropped, if any entry was removed or changed it is re-encoded, and otherwise it is copied
      // raw.
      int removed = 0;
      int changed = 0;
      long changedSize = 0L;

      for (int m = 0; m < sourceFolder.fileIndices.size(); m++) {
        int fileIndex = sourceFolder.fileIndices.get(m);

        if (!this.context.isIncluded(fileIndex))
        {
          removed++;
        }
        else {
          FileEntry entry = (FileEntry)this.reader.files.get(fileIndex).clone();

          this.writer.files.add(entry);
          // The new folder refers to the clone by its index in the writer's list; if that list
          // held 5 entries, the clone gets index 5.
          newFolder.fileIndices.add(this.writer.files.size() - 1);

          if (this.context.isChanged(fileIndex)) {
            changed++;
            this.context.updateEntry(entry);
            // Sizes of changed entries are summed so the temporary output can be grown by that
            // amount after decoding.
            changedSize += entry.size;
          }
        }
      }
      // Example: in a folder of 3 entries with all 3 excluded, removed is 3, so nothing of this
      // folder is written.
      if (removed == sourceFolder.fileIndices.size()) {
        continue;
      }

      for (int m = sourceFolder.coderInfos.size() - 1; m >= 0; m--) {
        newFolder.coderInfos.add(sourceFolder.coderInfos.get(m));
      }

      newFolder.bindPairs.addAll(sourceFolder.bindPairs);

      if ((removed != 0) || (changed != 0)) {
        OutputFile tempFile = new OutputFile(this.path);

        this.context.setOutputTarget(tempFile);

        FolderExtractor extractor = new FolderExtractor(sourceFolder, this.reader.files, this.context);

        ArchiveReader.applyPassword(sourceFolder, i, this.context, false, "");

        // Decoding routes the extracted data into tempFile through the context's output target,
        // which is cleared right after.
        ArchiveReader.decodeFolder(sourceFolder, sourceFolder.packStreams, this.path, this.source, extractor);

        this.context.setOutputTarget(null);

        tempFile.setSize(tempFile.getSize() + changedSize);

        // If nothing was decoded and no changed size was added, the folder is skipped.
        if (tempFile.getSize() == 0L)
          continue;
        for (int m = 0; m < newFolder.coderInfos.size(); m++) {
          Coder coder = Coder.create(newFolder.coderInfos.get(m), true);
          newFolder.coders.add(coder);

          if (coder instanceof AesCoder) {
            AesCoder passwordCoder = (AesCoder)coder;
            String password = this.context.getPassword(i);

            passwordCoder.setPassword(password);
            // Derived keys are cached in the context per password, so folders that share a
            // password derive the key once.
            byte[] key = this.context.getKey(password);

            if (key == null) {
              try {
                passwordCoder.deriveKey();
              } catch (CryptoException e) {
                throw new ArchiveException(e);
              }
              this.context.putKey(password, passwordCoder.getDerivedKey());
            }
            else {
              passwordCoder.setKey(key);
            }
          }
        }
        this.context.setOutputFile(tempFile);

        FolderInputStream input = new FolderInputStream(newFolder, this.writer.files, this.context);
        try
        {
          this.writer.writeFolderStreams(newFolder, input, this.path, null);
        }
        finally {
          input.close();
        }
        this.context.setOutputFile(null);
      }
      else {
        try {
          // Unchanged folders keep their packed bytes, sizes and CRC, so no decoding or encoding
          // is needed.
          copyBlocks(this.reader, this.writer, sourceFolder.packStreams);
        } catch (IOException e) {
          throw new ArchiveException(e);
        }

        for (int m = sourceFolder.unpackSizes.size() - 1; m >= 0; m--) {
          newFolder.unpackSizes.add(sourceFolder.unpackSizes.get(m));
        }
        newFolder.crc = sourceFolder.crc;
        newFolder.crcDefined = sourceFolder.crcDefined;

        newFolder.packStreams.addAll(sourceFolder.packStreams);
        this.writer.folders.add(newFolder);
        this.writer.packInfo.addAll(newFolder.packStreams);
      }
    }
  }

  private void copyEntriesWithoutStreams() {
    for (int i = 0; i < this.reader.files.size(); i++) {
      ArchiveEntry entry = this.reader.files.get(i);
      // Streamed entries were already handled with their folders, and excluded entries are
      // dropped.
      if (entry.hasStream() || !this.context.isIncluded(i))
        continue;
      FileEntry copy = (FileEntry)entry.clone();
      this.context.updateEntry(copy);
      this.writer.addEntry(copy);
    }
  }

  private void closeTargetFile() {
    this.writer.writeArchive(this.reader.packedHeader, this.reader.encryptedHeader, this.reader.getPassword());

    this.reader.close();

    // Without random access the start header is patched into the buffered output.
    if (this.randomFile == null) {
      byte[] buffer = this.file.getBuffer();
      byte[] header = this.writer.getHeaderBytes();

      // Copies the writer's header bytes into the buffer starting at offset 8, overwriting what
      // was written there.
      System.arraycopy(header, 0, buffer, 8, header.length);
    }

    if (this.randomFile != null) {
      try {
        this.file.setSize(this.randomFile.length());
      } catch (IOException e) {
        throw new ArchiveException(e);
      }
      this.randomFile = null;
    }

    this.context.closeStream(this.file);
    this.file.close();
    this.file = null;

    this.writer.closeOutput();
    this.writer = null;
  }

  private static void copyBlocks(ArchiveReader reader, ArchiveWriter writer, PackStreamList streams)
    throws IOException
  {
    // Each pack stream is read to its end in 1024-byte chunks and appended to the writer
    // unchanged; a read that returns zero or less ends that stream.
    byte[] buffer = new byte[1024];
    int i = 0;

    while (i < streams.size())
    {
      SubStream input = reader.getPackStream(streams.get(i));

      while (true)
      {
        int read = input.read(buffer, 0, buffer.length);

        if (read <= 0) {
          break;
        }
        writer.writeBytes(buffer, 0, read, false);
      }

      i++;
    }
  }
}
