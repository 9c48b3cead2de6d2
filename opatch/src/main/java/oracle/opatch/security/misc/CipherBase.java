/*
 * Sets the contract each cipher meets so that BlockCipherEngine can forward to it. A cipher is
 * first configured with a mode and a padding, then started by one of three init forms, then fed by
 * update calls and ended by a final call. Each data operation has an allocating form that returns
 * a new array and an Into form that writes into the caller's buffer at out_ofs; only the Into
 * forms declare CipherInputException.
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

// Abstract base of the ciphers that BlockCipherEngine hands its calls on to.
abstract class CipherBase
{
    /**
     * getInstance calls this on the DES path, right after construction and before any init.
     */
    protected abstract void setMode (String mode_name)
            throws NoSuchAlgorithmException;
    protected abstract void setPadding (String padding_name)
            throws PaddingException;
    protected abstract int getBlockSize ();
    protected abstract int getOutputSize (int input_length);
    protected abstract byte [] getIV ();
    protected abstract AlgorithmParameters getParameters ();

    /**
     * BlockCipherEngine reaches only initWithSpec; init and initWithParams are the other entry
     * points.
     */
    protected abstract void init (int mode, Key k, Random r)
            throws InvalidKeyException;
    protected abstract void initWithSpec (int mode, Key k,
                                          AlgorithmParameterSpec alg_spec, Random r)
            throws InvalidKeyException, InvalidAlgorithmParameterException;
    protected abstract void initWithParams (int mode, Key k,
                                            AlgorithmParameters params, Random r)
            throws InvalidKeyException, InvalidAlgorithmParameterException;

    protected abstract byte [] update (byte[] in_buffer, int in_ofs, int length);
    protected abstract int updateInto
            (byte[] in_buffer, int in_ofs, int length, byte[] output, int out_ofs)
            throws CipherInputException;
    /**
     * Only the final calls declare BlockSizeException and BadPaddingException.
     */
    protected abstract byte [] doFinal (byte[] in_buffer, int in_ofs, int length)
            throws BlockSizeException, BadPaddingException;
    protected abstract int doFinalInto
            (byte[] in_buffer, int in_ofs, int length, byte[] output, int out_ofs)
            throws CipherInputException, BlockSizeException,
            BadPaddingException;
}
