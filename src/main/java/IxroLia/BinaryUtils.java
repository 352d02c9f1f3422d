/*
 * Writes integers into byte arrays.
 */
package IxroLia;

/**
 * Byte array helpers.
 */
public final class BinaryUtils
{
   private BinaryUtils()
   {
   }

   /**
    * Writes the low byteCount bytes of value at offset, least significant byte first (the order
    * of the GSS checksum fields of RFC 4121).
    */
   public static void putInt(long value, byte[] dst, int offset, int byteCount)
   {
      // Writes the least significant byte first: value 0x0102 with byteCount 4 gives 02 01 00 00.
      for (int i = 0; i < byteCount; i++)
         dst[offset + i] = (byte) (value >>> (8 * i));
   }
}
