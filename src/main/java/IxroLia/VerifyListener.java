/*
 * A callback for a verification, with one call per signer giving its identifiers and matched
 * certificate, and one call per warning.
 */
package IxroLia;

/**
 * Told of each signer of a message (before its signature is checked) and of warnings.
 */
public interface VerifyListener
{
	/**
	 * @param issuer The signer's issuer name.
	 * @param serialHex The signer's serial number in hex.
	 * @param keyIdHex The signer's subject key identifier in hex, or "".
	 * @param certDer The matching certificate (DER), or an empty array when none matched.
	 */
	void signerMatched(String issuer, String serialHex, String keyIdHex, byte[] certDer);

	/**
	 * Receives a warning as a numeric code and a message.
	 */
	void warning(int code, String message);
}
