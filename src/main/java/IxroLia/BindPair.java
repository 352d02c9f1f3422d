/*
 * Holds the two coder stream indexes that one 7z folder bind pair connects.
 */
package IxroLia;

/**
 * Binds a coder's in-stream to another coder's out-stream inside a 7z folder.
 */
class BindPair
{
	public int inIndex;
	public int outIndex;
}
