package oracle.opatch.security.misc;

// Raised by the ciphers for decrypted data whose padding is not valid.
public class BadPaddingException extends Exception
{
    public BadPaddingException (String message)
    {
        super (message);
    }
}
