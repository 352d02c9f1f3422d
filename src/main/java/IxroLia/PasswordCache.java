/*
 * Supplies folder passwords and caches keys derived from them, so a caller checks getKey before
 * deriving a key and calls putKey after.
 */
package IxroLia;

/**
 * Gives the password of each folder and keeps the keys derived from passwords, so a key is
 * derived once per password.
 */
interface PasswordCache
{
	String getPassword(int folderIndex);

	/**
	 * Returns the key derived from the password before, or null.
	 */
	byte[] getKey(String password);

	void putKey(String password, byte[] key);
}
