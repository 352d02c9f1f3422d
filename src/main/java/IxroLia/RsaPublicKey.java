/*
 * Turns the raw modulus and exponent octets into a Java RSAPublicKey through the platform's RSA
 * KeyFactory.
 */
package IxroLia;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

/**
 * An RSA public key given as the content octets of its modulus and exponent.
 */
public class RsaPublicKey
{
	public byte[] modulus;
	public byte[] exponent;

	RSAPublicKey toPublicKey() throws CryptoException
	{
		try
		{
			// Signum 1 reads the octets as an unsigned number, so a single byte 0x80 gives 128,
			// not -128.
			return (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, modulus), new BigInteger(1, exponent)));
		}
		catch (GeneralSecurityException e)
		{
			// Any key factory failure, such as an invalid key spec, reaches the caller as a
			// CryptoException wrapping the cause.
			throw new CryptoException(e);
		}
	}
}
