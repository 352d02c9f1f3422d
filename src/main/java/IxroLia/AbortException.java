package IxroLia;

/**
 * Thrown by a content sink or listener to stop a verification; it passes through unchanged.
 */
public class AbortException extends RuntimeException
{
}
