/*
 * Static helpers over the JDK's charsets, HexFormat and Base64. Each is a single call with at most
 * a null check.
 */
package IxroLia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Conversions between bytes, hex, Base64 and text.
 */
public class Conv
{
	/** The ISO-8859-1 bytes of the text. */
	public static byte[] getBytes(String text)
	{
		// Characters above U+00FF cannot be encoded and become '?'. Text within that range
		// round-trips through decodeAnsi.
		return text.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static boolean equalsIgnoreCase(String a, String b)
	{
		// Null equals only null; a non-null a is compared ignoring case.
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** Upper-case hex of the bytes; "" for null. */
	public static String toHex(byte[] data)
	{
		// For example {0x0A, 0xFF} gives "0AFF".
		return data == null ? "" : HexFormat.of().withUpperCase().formatHex(data);
	}

	/** Hex without separators or spaces, in upper case. */
	public static String normalizeHex(String hex)
	{
		// Every non-hex character is dropped: "0a:ff bc" becomes "0AFFBC".
		return hex == null ? "" : hex.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
	}

	public static String decodeString(byte[] data, String charset)
	{
		// Charset.forName throws for an unknown or illegal charset name.
		return new String(data, Charset.forName(charset));
	}

	public static String decodeUtf8(byte[] data)
	{
		return new String(data, StandardCharsets.UTF_8);
	}

	public static String decodeAnsi(byte[] data)
	{
		// Every byte maps to the char of the same value, so no input fails to decode.
		return new String(data, StandardCharsets.ISO_8859_1);
	}

	public static byte[] copyBytes(byte[] data)
	{
		return duplicate(data);
	}

	/** A copy of the array, or null for null. */
	public static byte[] duplicate(byte[] data)
	{
		return data == null ? null : data.clone();
	}

	/** Base64 text of the bytes. */
	public static String encode(byte[] data)
	{
		return Base64.getEncoder().encodeToString(data);
	}

	/** Decodes Base64, skipping line breaks and other characters outside the alphabet. */
	public static byte[] decodeBase64(byte[] data)
	{
		return Base64.getMimeDecoder().decode(data);
	}

	public static boolean isEmpty(String text)
	{
		return PlatformUtils.isEmpty(text);
	}
}
