/*
 * Checked exception with only a message, thrown from setPadding and out of
 * BlockCipherEngine.getInstance.
 */
package oracle.opatch.security.misc;

// Raised by the ciphers for an unsupported padding name.
public class PaddingException extends Exception
{
    public PaddingException (String message)
    {
        super (message);
    }
}
