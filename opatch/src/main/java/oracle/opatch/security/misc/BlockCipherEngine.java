/*
 * Gives one entry point to the package's block ciphers and hands every call unchanged to a single
 * CipherBase. getInstance picks either PbeCipher or a DesCipher set up with a mode and a padding.
 * After that the caller runs init with a key and an optional spec, then any number of update or
 * updateInto calls, and ends with doFinal or doFinalInto; getIV and getParameters report what init
 * chose.
 */
package oracle.opatch.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;
import javax.crypto.BadPaddingException;

// Public way in to the package's ciphers: "DES/<mode>/<padding>" or "PBE".
public class BlockCipherEngine
{
    /**
     * These values equal javax.crypto.Cipher.ENCRYPT_MODE and DECRYPT_MODE, and init passes opmode
     * on without checking it.
     */
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;

    private CipherBase cipher;

    private BlockCipherEngine (CipherBase cipher)
    {
        this.cipher = cipher;
    }

    public static BlockCipherEngine getInstance (String algorithm)
            throws NoSuchAlgorithmException, PaddingException
    {
        // The match is exact and case-sensitive, and the PBE path calls neither setMode nor
        // setPadding.
        if (algorithm.equals ("PBE"))
            return new BlockCipherEngine (new PbeCipher ());

        // String.split drops trailing empty strings, so "DES/CBC/" gives two parts and is refused,
        // while "DES//X" gives three and hands an empty mode to setMode.
        String [] parts = algorithm.split ("/");
        if (parts.length != 3 || !parts[0].equals ("DES"))
            throw new NoSuchAlgorithmException ("Algorithm " + algorithm +
                    " is unsupported");
        CipherBase des = new DesCipher ();
        des.setMode (parts[1]);
        des.setPadding (parts[2]);
        return new BlockCipherEngine (des);
    }

    public int getBlockSize ()
    {
        return cipher.getBlockSize ();
    }

    public int getOutputSize (int input_length)
    {
        return cipher.getOutputSize (input_length);
    }

    public byte [] getIV ()
    {
        return cipher.getIV ();
    }

    public AlgorithmParameters getParameters ()
    {
        return cipher.getParameters ();
    }

    /**
     * Only the spec form of initialisation is reachable here; with a null spec, DES draws a random
     * IV from r when its mode uses one.
     */
    public void init (int opmode, Key k, AlgorithmParameterSpec alg_spec,
                      Random r)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        cipher.initWithSpec (opmode, k, alg_spec, r);
    }

    public byte [] update (byte[] in_buffer, int in_ofs, int length)
    {
        return cipher.update (in_buffer, in_ofs, length);
    }

    public int updateInto
            (byte[] in_buffer, int in_ofs, int length, byte[] output, int out_ofs)
            throws CipherInputException
    {
        return cipher.updateInto (in_buffer, in_ofs, length, output, out_ofs);
    }

    public byte [] doFinal (byte[] in_buffer, int in_ofs, int length)
            throws BlockSizeException, BadPaddingException
    {
        return cipher.doFinal (in_buffer, in_ofs, length);
    }

    public int doFinalInto
            (byte[] in_buffer, int in_ofs, int length, byte[] output, int out_ofs)
            throws CipherInputException, BlockSizeException,
            BadPaddingException
    {
        return cipher.doFinalInto (in_buffer, in_ofs, length, output, out_ofs);
    }
}
