/*
 * Checked exception with only a message; updateInto and doFinalInto declare it, and
 * BlockCipherEngine passes it through.
 */
package oracle.opatch.security.misc;

// Raised by the ciphers for input or output buffers that do not fit the operation.
public class CipherInputException extends Exception
{
    public CipherInputException (String message)
    {
        super (message);
    }
}
