/*
 * Only a contract: implementations build the table, and callers walk it in fifteen-string steps.
 */
package IxroLia;

/**
 * Hands out a connection-property table: a new flat array on every call, in which every property
 * takes 15 consecutive strings, starting with its key.
 */
interface ConnectionPropertySource {
	String[] getProperties();
}
