/*
 * Carries the message that Main prints before exiting; being unchecked, it needs no throws clause.
 */
package oracle.opatch;

/**
 * Ends the run with its message; passed through the sessions untouched.
 */
public class ExitOPatchException extends RuntimeException
{
    public ExitOPatchException(String message)
    {
        super(message);
    }
}
