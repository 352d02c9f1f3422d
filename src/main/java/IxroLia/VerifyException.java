/*
 * Carries a numeric failure code with its message; the second constructor also keeps the cause of
 * the failure.
 */
package IxroLia;

/**
 * A failed signature verification, with the code of the failure (e.g. 196 invalid signature,
 * 198 no certificate, 201 certificate mismatch, 220 algorithm, 447 incomplete data).
 */
public class VerifyException extends CodedException
{
	public VerifyException(int code, String message)
	{
		super(code, message);
	}

	public VerifyException(Throwable cause, int code, String message)
	{
		super(cause, code, message);
	}
}
