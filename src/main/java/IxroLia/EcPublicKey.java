/*
 * Stores a curve OID and an uncompressed point. toPublicKey then resolves the curve's parameters
 * through the JDK and builds a PublicKey for signature checks.
 */
package IxroLia;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;

/**
 * An EC public key given as its named curve's OID and its point (uncompressed: 04, X, Y).
 */
public class EcPublicKey
{
	private String curve;
	private byte[] point;

	public void setCurve(String curveOid)
	{
		curve = curveOid;
	}

	/** Takes the point, also with the unused-bits octet of its BIT STRING in front. */
	public void setPoint(byte[] point)
	{
		// An uncompressed point starts with 04, so a leading 00 can only be the unused-bits octet
		// and is dropped.
		this.point = point.length > 0 && point[0] == 0 ? Arrays.copyOfRange(point, 1, point.length) : point;
	}

	PublicKey toPublicKey() throws CryptoException
	{
		// Needs 04 plus two equal-length halves, hence an odd length of at least 3.
		if (point.length < 3 || point[0] != 4 || point.length % 2 != 1)
			throw new CryptoException("Unsupported EC point encoding.");
		try
		{
			AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
			parameters.init(new ECGenParameterSpec(curve));
			ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
			// A 65-octet point gives size 32: X is octets 1 to 32 and Y octets 33 to 64, both read
			// as positive numbers.
			int size = (point.length - 1) / 2;
			ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(point, 1, 1 + size)), new BigInteger(1, Arrays.copyOfRange(point, 1 + size, point.length)));
			return KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(w, spec));
		}
		catch (GeneralSecurityException e)
		{
			throw new CryptoException(e);
		}
	}
}
