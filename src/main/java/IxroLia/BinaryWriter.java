package IxroLia;

/**
 * This is a basic interface for writing binary data.
 */

public interface BinaryWriter {

  /**
   * Write a list of flags to the target.
   *
   * @param length The length of the flags array.
   * @param flags The flags to write.
   */

  public void writeFlags(int length,
                         boolean[] flags);

  /**
   * Write an integer to the target.
   *
   * @param value The value to write.
   */

  public void writeInt(int value);

  /**
   * Write a record to the target.
   *
   * @param value The value to write.
   * @param length The length of the data.
   * @param type The type of the data.
   * @param className The class name.
   * @param flags The flags for each value.
   */

  public void writeRecord(String value,
                          int length,
                          int type,
                          String className,
                          boolean[] flags);

  /**
   * Write an array of records.
   *
   * @param values The array of records to write.
   * @param flags The flags for each array.
   */

  public void writeArray(String[] values,
                         boolean[] flags);

  /**
   * Write raw bytes to the target.
   *
   * @param valueHolder The byte array containing the object value to be written.
   * @param className The class name.
   * @param length The length of the data.
   * @param type The type of the data.
   */

  public void writeBlob(byte[] valueHolder,
                        String className,
                        long length,
                        int type);
}
