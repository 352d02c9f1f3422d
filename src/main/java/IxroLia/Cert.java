/*
 * Wraps a DER certificate decoded into a CertStructure, keeping its encoding and handing out
 * copies of it. An entry built from a KeyStore has no structure, so its issuer, serial and key id
 * getters return empty values at first. loadFromStore then walks the store's aliases and matches
 * each certificate by normalized issuer and numeric serial. It decodes the match into this same
 * object and clears the store filter.
 */
package IxroLia;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * An X.509 certificate (DER), with the issuer name, serial number and key id that signers are
 * matched by.
 */
public class Cert
{
	private byte[] encoded;
	private CertStructure structure;
	private String storeFilter = "";
	private KeyStore store;

	public Cert(byte[] der)
	{
		setEncoded(der);
	}

	/**
	 * An entry that stands for the certificates of the given key store (store filter "*"); until
	 * loadFromStore finds one, its issuer, serial number and key id are empty.
	 */
	public Cert(KeyStore store)
	{
		this.store = store;
		storeFilter = "*";
	}

	private void setEncoded(byte[] der)
	{
		structure = new CertStructure();
		structure.decode(der);
		encoded = structure.getEncoded();
	}

	public byte[] getEncoded()
	{
		// A clone is returned, so callers cannot change the stored encoding through the array they
		// receive.
		return encoded.clone();
	}

	public byte[] toByteArray()
	{
		return getEncoded();
	}

	public byte[] getRawData()
	{
		return getEncoded();
	}

	/** The serial number in upper-case hex. */
	public String getSerialNumber()
	{
		if (structure == null)
			return "";
		return Conv.toHex(structure.tbsCertificate.serialNumber.value);
	}

	/** The issuer name, formatted as CertUtil.formatName does. */
	public String getIssuer()
	{
		if (structure == null)
			return "";
		return CertUtil.formatName(structure.tbsCertificate.issuer.name);
	}

	/** The subject key identifier extension's value, or an empty array. */
	public byte[] getSubjectKeyId()
	{
		if (structure == null || !structure.tbsCertificate.extensions.isPresent())
			return Consts.EMPTY;
		TbsCertificate tbs = structure.tbsCertificate;
		DerReader reader = new DerReader(tbs.extensions.value);
		// Steps into the sequence held in the extensions field, so each readElement below yields
		// one extension.
		reader.enterConstructed();
		while (reader.hasMore())
		{
			AsnObject extension = new AsnObject();
			extension.decode(reader.readElement());
			DerReader parts = new DerReader(extension.value);
			// Each extension starts with its OID; only the subject key identifier is used, and all
			// others are skipped.
			if (!parts.readOid().equals("2.5.29.14"))
				continue;
			// An optional critical flag, a BOOLEAN with tag 0x01, may sit before the value and is
			// passed over.
			if (parts.peekTag() == 0x01)
				parts.readElement();
			OctetString outer = new OctetString();
			outer.decode(parts.readElement());
			// The extension value is an OCTET STRING wrapping a second OCTET STRING that holds the
			// key id, so it is decoded twice.
			OctetString keyId = new OctetString();
			keyId.decode(outer.value);
			return keyId.value;
		}
		return Consts.EMPTY;
	}

	/** "*" when this entry stands for a certificate to be loaded from a store, else "". */
	public String getStoreFilter()
	{
		return storeFilter;
	}

	/**
	 * Becomes the certificate of this entry's key store with the given issuer and serial number.
	 *
	 * @throws Exception When the store cannot be read or holds no such certificate.
	 */
	public void loadFromStore(String normalizedIssuer, String serialHex) throws Exception
	{
		for (Enumeration<String> aliases = store.aliases(); aliases.hasMoreElements();)
		{
			Certificate certificate = store.getCertificate(aliases.nextElement());
			if (certificate == null)
				continue;
			Cert candidate = new Cert(certificate.getEncoded());
			// The caller's issuer must already be in normalizeDn form, because only the
			// candidate's side is normalized here; serials are compared as numbers.
			if (CertUtil.normalizeDn(candidate.getIssuer()).equals(normalizedIssuer) && CertUtil.serialsEqual(candidate.getSerialNumber(), serialHex))
			{
				// Re-decoding keeps structure in step with the new bytes, and clearing the filter
				// marks the entry as loaded.
				setEncoded(candidate.encoded);
				storeFilter = "";
				return;
			}
		}
		throw new CodedException(201, "The certificate was not found in the store.");
	}
}
