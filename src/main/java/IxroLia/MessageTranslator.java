/*
 * Supplies localized text for a category and a message.
 */
package IxroLia;

/**
 * Translates a message of a category; returns the message itself where it has no translation.
 */
public interface MessageTranslator
{
	String translate(String category, String message);
}
