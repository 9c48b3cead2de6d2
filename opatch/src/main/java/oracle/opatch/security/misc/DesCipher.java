/*
 * Sets up DES from an IV spec or from AlgorithmParameters, then works one block at a time through
 * two JDK DES/ECB/NoPadding ciphers, one for each direction. initCipherWithParams turns its
 * parameters into a spec and calls initCipherWithSpec, which settles the IV and builds both
 * ciphers. encryptBlock and decryptBlock then depend on those ciphers and on the inherited
 * blockSize.
 */
package oracle.opatch.security.misc;

import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;

// DES for BlockCipherBase: each 8-byte block goes through the JDK's
// DES/ECB/NoPadding, the chaining and padding stay in BlockCipherBase.
class DesCipher extends BlockCipherBase
{
    /**
     * Both ciphers hold the same key, so blocks can be encrypted and decrypted without
     * re-initialising; they stay null until initCipherWithSpec gets past its IV checks.
     */
    private Cipher encryptor, decryptor;

    @Override
    protected void initCipherWithSpec (
            Key k, AlgorithmParameterSpec alg_spec, boolean requiresIv)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (alg_spec != null && !(alg_spec instanceof IvParameterSpec))
            throw new InvalidAlgorithmParameterException
                    ("Parameter is not an IvParameterSpec");
        // With no spec and a mode that needs an IV, a fresh IV of blockSize random bytes is drawn,
        // so the caller has to read it back through getIV in order to decrypt later.
        if (alg_spec == null && usesIv)
        {
            byte [] new_iv = new byte [blockSize];
            random.nextBytes (new_iv);
            alg_spec = new IvParameterSpec (new_iv, 0, blockSize);
        }
        // The IV is cleared first so that an init without a spec does not keep the IV of an
        // earlier init.
        iv = null;
        if (alg_spec != null)
        {
            iv = ((IvParameterSpec) alg_spec).getIV ();
            // Any other length is refused, for example a 16-byte IV when blockSize is 8.
            if (iv.length != blockSize)
                throw new InvalidAlgorithmParameterException
                        ("IV must be 8 bytes long");
        }
        paramSpec = alg_spec;

        try
        {
            encryptor = Cipher.getInstance ("DES/ECB/NoPadding");
            encryptor.init (Cipher.ENCRYPT_MODE, k);
            decryptor = Cipher.getInstance ("DES/ECB/NoPadding");
            decryptor.init (Cipher.DECRYPT_MODE, k);
        }
        catch (InvalidKeyException e)
        {
            // This handler comes before the GeneralSecurityException one, which would also match,
            // so a bad key reaches the caller as an InvalidKeyException.
            throw e;
        }
        catch (GeneralSecurityException e)
        {
            throw new InternalError ("DES is not available");
        }
    }

    @Override
    protected void initCipherWithParams (
            Key k, AlgorithmParameters params, boolean requiresIv)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        IvParameterSpec spec = null;
        if (params != null)
        {
            try
            {
                // A parameters object that cannot yield an IvParameterSpec is reported as having
                // no IV.
                byte [] params_iv = params.getParameterSpec
                        (IvParameterSpec.class).getIV ();
                spec = new IvParameterSpec (params_iv, 0, params_iv.length);
            }
            catch (InvalidParameterSpecException e)
            {
                throw new InvalidAlgorithmParameterException
                        ("Parameters hold no IV");
            }
        }
        // Null params arrive here as a null spec, so the random-IV rule applies to them as well.
        initCipherWithSpec (k, spec, requiresIv);
    }

    @Override
    protected String getAlgorithmName ()
    {
        return "DES";
    }

    @Override
    protected void encryptBlock (byte[] in, byte[] out)
    {
        processBlock (encryptor, in, out);
    }

    @Override
    protected void decryptBlock (byte[] in, byte[] out)
    {
        processBlock (decryptor, in, out);
    }

    private void processBlock (Cipher cipher, byte[] in, byte[] out)
    {
        try
        {
            // A full block with no padding leaves nothing buffered in the JDK cipher, so each call
            // writes exactly blockSize bytes at out[0]; both arrays must hold at least blockSize
            // bytes.
            cipher.update (in, 0, blockSize, out, 0);
        }
        catch (ShortBufferException e)
        {
            throw new InternalError ("Block buffer is too short");
        }
    }
}
