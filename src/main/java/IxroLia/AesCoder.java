/*
 * Provides the AES-256 coder of 7z archives: it derives a 256-bit key from a password plus the
 * salt and round count in the coder's properties, then wraps streams in AES-CBC. The caller must
 * set the password and call deriveKey, or hand over a ready key with setKey, before calling decode
 * or encode. Until then cipher() refuses to build a cipher. Encoding pads the last block with
 * zeros on close, and decoding cuts the output back to the expected size, so the padding never
 * reaches the reader.
 */
package IxroLia;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 7z's AES-256 method (CBC, no padding). The key is SHA-256 over 2^cycles rounds of salt,
 * UTF-16LE password and an 8-byte round counter. Properties: byte 0 holds the cycles (bits 0-5)
 * and one extra byte each of salt (bit 7) and IV (bit 6); byte 1 holds more salt (high nibble)
 * and IV (low nibble) sizes; salt and IV follow.
 */
class AesCoder extends Coder
{
	public static final long METHOD_ID = 0x06F10701;

	private String password = null;
	/**
	 * The 32-byte key; it is null until deriveKey or setKey supplies one.
	 */
	private byte[] key = null;

	public AesCoder(CoderInfo info) {
		super(info);
	}

	/**
	 * With encode true, the coder gets new properties: 2^19 key rounds, no salt and a random
	 * 16-byte IV.
	 */
	public AesCoder(boolean encode) {
		this(CoderInfo.fromId(METHOD_ID));
		if (encode) {
			byte[] props = new byte[18];
			// Bit 6 adds one IV byte, and the low six bits give 19 cycles, that is 2^19 = 524288
			// hashing rounds.
			props[0] = (byte) (0x40 | 19);
			// A high nibble of 0 means no salt. A low nibble of 15, plus the extra byte from bit
			// 6, gives a 16-byte IV, so the properties are 2 + 0 + 16 = 18 bytes.
			props[1] = 0x0F;
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			System.arraycopy(iv, 0, props, 2, 16);
			info.properties = props;
		}
	}

	@Override
	public boolean isEncrypted() {
		return true;
	}

	@Override
	public void setPassword(String password) {
		this.password = password;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public byte[] getDerivedKey() {
		return key;
	}

	private int cycles() {
		// Without properties the count is 0, so deriveKey hashes a single round.
		return info.properties == null || info.properties.length == 0 ? 0 : info.properties[0] & 0x3F;
	}

	/**
	 * Returns the salt (part 0) or the IV (part 1) from the properties.
	 */
	private byte[] propertyPart(int part) throws IOException {
		byte[] props = info.properties;
		// When neither extra-byte bit is set, there is no salt and no IV, whatever byte 1 says;
		// cipher() then uses sixteen zero bytes as the IV.
		if (props == null || props.length == 0 || (props[0] & 0xC0) == 0)
			return new byte[0];
		if (props.length < 2)
			throw new IOException("AES properties invalid");
		// Each size is its flag bit plus its nibble. For example, byte 0 = 0xD3 and byte 1 = 0x0F
		// give a salt of 1 + 0 = 1 byte and an IV of 1 + 15 = 16 bytes.
		int saltSize = ((props[0] >> 7) & 1) + ((props[1] >> 4) & 0x0F);
		int ivSize = ((props[0] >> 6) & 1) + (props[1] & 0x0F);
		if (props.length < 2 + saltSize + ivSize)
			throw new IOException("AES properties invalid");
		byte[] result = new byte[part == 0 ? saltSize : ivSize];
		// The salt starts right after the two size bytes, and the IV starts right after the salt.
		System.arraycopy(props, part == 0 ? 2 : 2 + saltSize, result, 0, result.length);
		return result;
	}

	public void deriveKey() throws CryptoException {
		try {
			byte[] salt = propertyPart(0);
			// setPassword must have been called first; the password counts as UTF-16LE bytes with
			// no terminator.
			byte[] pass = password.getBytes(StandardCharsets.UTF_16LE);
			int cycles = cycles();
			key = new byte[32];
			// A cycle count of 0x3F skips hashing: the key is the salt followed by the password
			// bytes, cut at 32 bytes, and the rest of the key stays zero.
			if (cycles == 0x3F) {
				System.arraycopy(salt, 0, key, 0, Math.min(salt.length, 32));
				System.arraycopy(pass, 0, key, salt.length, Math.min(pass.length, 32 - Math.min(salt.length, 32)));
				return;
			}
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] counter = new byte[8];
			// Every round feeds salt, password and counter into one running digest, so the key is
			// a single SHA-256 over 2^cycles concatenated blocks.
			for (long round = 0; round < (1L << cycles); round++) {
				sha.update(salt);
				sha.update(pass);
				sha.update(counter);
				// Increments the counter as a little-endian 64-bit number, where a byte that wraps
				// to 0 carries into the next byte. After 256 rounds the counter reads 00 01 00 00
				// 00 00 00 00.
				for (int i = 0; i < 8 && ++counter[i] == 0; i++)
					;
			}
			key = sha.digest();
		} catch (GeneralSecurityException | IOException e) {
			// A missing SHA-256 provider and invalid properties both reach the caller as a
			// CryptoException.
			throw new CryptoException(e);
		}
	}

	@Override
	public InputStream decode(InputStream in, long outSize) throws IOException {
		Cipher cipher = cipher(Cipher.DECRYPT_MODE);
		return new DecryptingStream(in, cipher, outSize);
	}

	@Override
	public OutputStream encode(OutputStream out) throws IOException {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
		return new EncryptingStream(out, cipher);
	}

	/** The AES-CBC cipher on the key and the IV of the coder's properties. */
	private Cipher cipher(int mode) throws IOException {
		if (key == null)
			throw new IOException("AES key not set");
		// A shorter IV is zero-filled up to the 16 bytes that CBC needs, and a longer one is cut
		// at 16.
		byte[] iv = new byte[16];
		byte[] ivPart = propertyPart(1);
		System.arraycopy(ivPart, 0, iv, 0, Math.min(16, ivPart.length));
		try {
			// No padding mode is set because the streams align the blocks themselves: zero padding
			// on encode and the outSize limit on decode.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Encrypts what is written; closing it pads the last block with zeros.
	 */
	private static class EncryptingStream extends FilterOutputStream
	{
		private final Cipher cipher;
		/**
		 * Counts the plaintext bytes written so far; close uses it to size the zero padding.
		 */
		private long count = 0;
		private boolean closed = false;

		EncryptingStream(OutputStream out, Cipher cipher) {
			super(out);
			this.cipher = cipher;
		}

		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// cipher.update holds back a partial block, so it may return null or fewer bytes than
			// it was given; the held bytes come out at doFinal.
			byte[] encrypted = cipher.update(b, off, len);
			count += len;
			if (encrypted != null)
				out.write(encrypted);
		}

		@Override
		public void close() throws IOException {
			// A second close does nothing, so the padding and the final block are written only
			// once.
			if (closed)
				return;
			closed = true;
			try {
				// Pads to the next multiple of 16 so doFinal never sees a partial block. After 20
				// bytes it adds (16 - 4) % 16 = 12 zeros, and after 32 bytes it adds none.
				out.write(cipher.doFinal(new byte[(int) ((16 - count % 16) % 16)]));
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
			out.close();
		}
	}

	/**
	 * Decrypts whole blocks and yields outSize bytes, leaving off the padding of the last block.
	 */
	private static class DecryptingStream extends InputStream
	{
		private final InputStream in;
		private final Cipher cipher;
		/**
		 * Counts the plaintext bytes still owed to the reader; once it reaches 0, every read
		 * reports the end.
		 */
		private long remaining;
		private final byte[] packed = new byte[4096];
		private byte[] plain = new byte[0];
		private int plainPos = 0;

		DecryptingStream(InputStream in, Cipher cipher, long outSize) {
			this.in = in;
			this.cipher = cipher;
			this.remaining = outSize;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// Stops at outSize even when decrypted bytes remain, which drops the zero padding of
			// the last block.
			if (remaining <= 0)
				return -1;
			if (plainPos >= plain.length) {
				int n = 0;
				// Fills the buffer as far as the input allows, because a short read could
				// otherwise split a block.
				while (n < packed.length) {
					int r = in.read(packed, n, packed.length - n);
					if (r <= 0)
						break;
					n += r;
				}
				// Only whole blocks are decrypted, so a tail of fewer than 16 bytes at the end of
				// the input is dropped.
				n -= n % 16;
				// If no whole block is left while output is still owed, the ciphertext is shorter
				// than outSize requires.
				if (n == 0)
					throw new IOException("Encrypted data truncated");
				plain = cipher.update(packed, 0, n);
				plainPos = 0;
			}
			// Returns the smallest of three amounts: the bytes requested, the decrypted bytes on
			// hand and the bytes still owed. For example, len 8192 with 4096 bytes on hand and 100
			// owed gives 100.
			int count = (int) Math.min(Math.min(len, plain.length - plainPos), remaining);
			System.arraycopy(plain, plainPos, b, off, count);
			plainPos += count;
			remaining -= count;
			return count;
		}
	}
}
