/*
 * Holds one mutable string, which starts as the empty string and becomes it again after clear.
 */
package IxroLia;

/**
 * A text slot of ConnectionState. It holds "" after clear.
 */
public class TextBuffer {

	private String text = "";

	public void clear() {
		text = "";
	}

	public String get() {
		return text;
	}

	public void set(String text) {
		this.text = text;
	}
}
