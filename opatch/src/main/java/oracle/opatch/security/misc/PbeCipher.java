/*
 * Password-based encryption on a DES/CBC/PKCS5Padding BlockCipherEngine. initWithSpec turns the
 * password and a salt into a DES key and IV by repeated MD5, then initialises the engine, and
 * every data call is passed straight to it. initWithParams unpacks a PBEParameterSpec from
 * AlgorithmParameters and defers to initWithSpec; init without parameters always fails.
 * MessageDigest objects are reused across instances through a static stack: initWithSpec pops or
 * creates one, and deriveKeyAndIv pushes it back. engine is only set by initWithSpec, so one of
 * the init methods must run before any other call.
 */
package oracle.opatch.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidParameterSpecException;
import java.util.EmptyStackException;
import java.util.Random;
import java.util.Stack;
import javax.crypto.BadPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;

// Cipher implementation of PBE;
class PbeCipher extends CipherBase
{
    private BlockCipherEngine engine;
    private MessageDigest digest = null;
    private AlgorithmParameters algParams;

    /**
     * Length taken from the derived bytes twice: for the key from the front and for the IV from
     * the end.
     */
    private static int keyLength = 8;    // DES key and IV length in bytes
    /**
     * Shared by all instances; a digest is taken out for one key derivation and returned when it
     * ends.
     */
    static Stack<MessageDigest> digestPool = new Stack<MessageDigest> ();

    @Override
    protected void setMode (String modeName) {} // Ignored; the engine is always DES/CBC/PKCS5Padding
    @Override
    protected void setPadding (String padding_name) {} // Ignored; the engine is always DES/CBC/PKCS5Padding
    @Override
    protected int getBlockSize ()  { return engine.getBlockSize ();}
    @Override
    protected int getOutputSize (int basis) { return engine.getOutputSize (basis);}
    @Override
    protected byte [] getIV () {return engine.getIV (); }
    @Override
    protected AlgorithmParameters getParameters ()
    { return algParams;}

    @Override
    protected void init (int opmode, Key k, Random r)
            throws InvalidKeyException
    {
        // Always refuses; callers use initWithSpec or initWithParams, which generate a salt when
        // given null.
        throw new InvalidKeyException ("AlgorithmParameter is required.");
    }

    @Override
    protected void initWithSpec (int opmode, Key password_key,
                                 AlgorithmParameterSpec parameters, Random r)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // The password must arrive as a DesKey; its encoded bytes are what the digest hashes.
        if (password_key == null || !(password_key instanceof DesKey))
            throw new InvalidKeyException ("Missing password");
        if (parameters != null && !(parameters instanceof PBEParameterSpec))
            throw new InvalidAlgorithmParameterException
                    ("parameter is not PBEParameterSpec");

        try
        {
            // A digest taken earlier went back to the pool, so it is not used again from here.
            digest = null;
            try
            {
                // Reuses and resets a pooled digest when one is available, else creates an MD5
                // one; the catch covers a pop on an empty stack.
                if (!digestPool.empty ())
                    digest = digestPool.pop ();
            }
            catch (EmptyStackException e)
            {
                // Do nothing
            }
            if (digest == null)
                digest = MessageDigest.getInstance ("MD5");
            else digest.reset ();
            engine = BlockCipherEngine.getInstance ("DES/CBC/PKCS5Padding");

            // Generates PBE parameter
            if (parameters == null)
            {
                // Without parameters a random one-block salt and an iteration count of 12 are
                // used. algParams records them, so getParameters can give the decrypting side the
                // same salt and count.
                if (r == null) r = new SecureRandom ();
                byte [] salt = new byte [engine.getBlockSize ()];
                r.nextBytes (salt);
                parameters = new PBEParameterSpec (salt, 12);
            }
            // Built from the spec actually used, including a generated salt.
            algParams = AlgorithmParameters.getInstance ("PBE");
            algParams.init (parameters);

            // Process password and generates actual parameters
            byte [] derivedBits =
                    deriveKeyAndIv (password_key, (PBEParameterSpec) parameters);
            // Key and IV both come from the same derived bytes.
            IvParameterSpec ivSpec = makeIvSpec (derivedBits);
            DesKey truncatedKey = makeDesKey (derivedBits);

            // Initializes the engine
            engine.init (opmode, truncatedKey, ivSpec, r);
        }
        catch (Exception e)
        {
            // Any failure here, the engine rejecting the key included, is reported as
            // InvalidAlgorithmParameterException.
            throw new InvalidAlgorithmParameterException ("cannot initialize PBE");
        }
    }

    @Override
    protected void initWithParams (int opmode, Key k,
                                   AlgorithmParameters params, Random r)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // A null params is allowed and leads to a generated salt; otherwise the algorithm name
        // must equal "PBE" exactly.
        if ((params != null) && !params.getAlgorithm ().equals ("PBE"))
            throw new InvalidAlgorithmParameterException ("AlgorithmParameter is not of PBE");
        try
        {
            algParams = params;
            AlgorithmParameterSpec paramSpec = null;
            if (params != null)
            {
                // Parameters that cannot supply a PBEParameterSpec are reported as not being PBE.
                Class specClass =
                        Class.forName ("javax.crypto.spec.PBEParameterSpec");
                paramSpec = params.getParameterSpec (specClass);
            }
            initWithSpec (opmode, k, paramSpec, r);
        }
        catch (InvalidParameterSpecException e)
        {
            throw new InvalidAlgorithmParameterException ("AlgorithmParameter is not of PBE");
        }
        catch (ClassNotFoundException e)
        {
            throw new InternalError ("PBEParameterSpec is not found");
        }
    }

    @Override
    protected byte [] update (byte[] input, int offset, int len)
    {
        return engine.update (input, offset, len);
    }

    @Override
    protected int updateInto (byte []input, int input_offset, int input_len,
                              byte [] output, int offset)
            throws CipherInputException
    {
        return engine.updateInto (input, input_offset, input_len,
                output, offset);
    }

    @Override
    protected byte [] doFinal (byte[]input, int offset, int len)
            throws BlockSizeException, BadPaddingException
    {
        return engine.doFinal (input, offset, len);
    }

    @Override
    protected int doFinalInto (byte []input, int input_offset, int input_len,
                               byte [] output, int offset)
            throws CipherInputException, BlockSizeException, BadPaddingException
    {
        return engine.doFinalInto (input, input_offset, input_len, output, offset);
    }


    /*******************************************************************
     * Private utility functions
     ******************************************************************/

    private byte [] deriveKeyAndIv (Key k, PBEParameterSpec parameters)
    {
        byte [] p_bytes = k.getEncoded ();
        byte [] salt = parameters.getSalt ();
        int iterationCount = parameters.getIterationCount ();

        // The first input is password then salt, zero-filled to the digest length when shorter;
        // each later round hashes the previous digest. An 8-byte password and 8-byte salt with MD5
        // give 16 bytes every round, so the key is bytes 0 to 7 and the IV bytes 8 to 15. With a
        // count of 0 the unhashed input is returned.
        int mdLen = digest.getDigestLength ();
        mdLen = mdLen  > p_bytes.length + salt.length ? mdLen :
                p_bytes.length + salt.length ;
        byte [] digestInput = new byte [mdLen];
        System.arraycopy (p_bytes, 0, digestInput, 0, p_bytes.length);
        System.arraycopy (salt, 0, digestInput, p_bytes.length, salt.length);

        digest.reset ();
        for (int i = 0; i < iterationCount; i++)
            digestInput = digest.digest (digestInput);
        // Hands the digest back to the shared pool for the next derivation.
        digestPool.push (digest);
        return digestInput;
    }

    private DesKey makeDesKey (byte []derivedBytes)
    {
        byte [] dummy = new byte [keyLength];
        // derivedBytes must hold at least keyLength bytes.
        System.arraycopy (derivedBytes, 0, dummy, 0, keyLength);
        return new DesKey (dummy);
    }
    private IvParameterSpec makeIvSpec (byte [] derivedBytes)
    {
        return new IvParameterSpec
                (derivedBytes, derivedBytes.length - keyLength, keyLength);
    }
}
