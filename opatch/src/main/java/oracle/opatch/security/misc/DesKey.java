/*
 * Key whose bytes are cloned on the way in and on the way out, so neither the constructor's array
 * nor a getEncoded result can change the key later.
 */
package oracle.opatch.security.misc;

import java.security.Key;

// Raw key bytes for DES; PbeCipher also takes the password in one.
public class DesKey implements Key
{
    private byte [] keyBytes;

    public DesKey (byte [] key_bytes)
    {
        keyBytes = key_bytes.clone ();
    }

    public String getAlgorithm ()
    {
        return "DES";
    }

    public String getFormat ()
    {
        return "RAW";
    }

    public byte [] getEncoded ()
    {
        return keyBytes.clone ();
    }
}
