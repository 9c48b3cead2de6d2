package oracle.opatch.security.misc;

// Initialization vector of a block cipher mode; a JDK IvParameterSpec, so
// that the JDK's DES AlgorithmParameters accept it.
public class IvParameterSpec extends javax.crypto.spec.IvParameterSpec
{
    public IvParameterSpec (byte [] iv, int offset, int length)
    {
        super (iv, offset, length);
    }
}
