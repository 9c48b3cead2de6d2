/*
 * Checked exception of the SDK, always built with both a message and the cause it wraps.
 */
package oracle.opatch.opatchsdk;

/**
 * A failure of an SDK call.
 */
public class OPatchException extends Exception
{
	public OPatchException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
