/*
 * Checked exception with only a message; doFinal and doFinalInto declare it, and BlockCipherEngine
 * passes it through.
 */
package oracle.opatch.security.misc;

// Raised by the ciphers for data whose length does not fit the cipher's block size.
public class BlockSizeException extends Exception
{
    public BlockSizeException (String message)
    {
        super (message);
    }
}
