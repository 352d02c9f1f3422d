/*
 * Fixed byte sequences: CR LF, a lone LF, an empty array, and the blank line that ends headers.
 */
package IxroLia;

/**
 * Byte constants of MIME text.
 */
public class Consts
{
	public static final byte[] HEADER_END = { 13, 10, 13, 10 };
	public static final byte[] EMPTY = new byte[0];
	public static final byte[] LF = { 10 };
	public static final byte[] CRLF = { 13, 10 };
}
