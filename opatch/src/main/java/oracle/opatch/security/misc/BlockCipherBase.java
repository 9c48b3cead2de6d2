/*
 * Implements block chaining (CBC, ECB, CFB) and padding (none, zeroes, PKCS5, and a scheme that
 * appends one count byte) on top of the single-block encrypt and decrypt that subclasses supply.
 * setMode and setPadding must run before an init method, because usesIv decides whether a random
 * source and an IV are needed. Each init method first records the direction, then lets the
 * subclass set up its key, and finally resets the partial-block buffer and reloads the chaining
 * register from iv. updateInto streams whole blocks through encryptBlockChained or
 * decryptBlockChained and keeps the leftover in buffer. doFinalInto then adds or strips padding
 * and resets for the next message.
 */
package oracle.opatch.security.misc;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;
import javax.crypto.BadPaddingException;

abstract class BlockCipherBase extends CipherBase
{
    /**
     * Every size calculation, the buffer and the feedback register use this length, so a subclass
     * with a different block must set it before reset allocates them.
     */
    protected int blockSize = 8;  // block size in bytes
    /**
     * The chaining code never reads this directly: reset copies its first blockSize bytes into
     * feedbackRegister, so it must hold at least that many, and getIV hands out a copy.
     */
    protected byte [] iv;
    /**
     * Set by setMode and false only for ECB, which then skips the random source, the IV check in
     * reset and the feedback register.
     */
    protected boolean usesIv = true;

    /**
     * Without calls to setMode or setPadding, these defaults give CBC with zero padding.
     */
    private int modeId = 0, paddingId = 1;

    // Additional context informations
    protected Random random;
    protected AlgorithmParameterSpec paramSpec;

    // Memberes for internal operation
    private int opmode;  // BlockCipherEngine.ENCRYPT_MODE or DECRYPT_MODE
    /**
     * buffer holds an incomplete block, or the held-back last block when decrypting with PKCS5 or
     * zero padding. lastBlock is the output of the latest updateInto, compared against the next
     * input. feedbackRegister is the chaining value: first the IV, then the most recent ciphertext
     * block.
     */
    private byte [] buffer, lastBlock, feedbackRegister;
    /**
     * Count of valid bytes at the front of buffer, from 0 to blockSize.
     */
    private int bufferedLength;

    private static final int CBC_MODE = 0, ECB_MODE = 1, CFB_MODE = 2;
    /**
     * ORACLE_PADDING zero-fills the last block and writes one extra byte after it holding the pad
     * count plus one; getOutputSize and doFinalInto treat it separately.
     */
    private static final int NO_PADDING = 0, ZEROES_PADDING = 1,
            PKCS5_PADDING = 2, ORACLE_PADDING = 3;

    /*************************************************
     * Abstract Methods that must be supplied by the concrete subclasses
     *************************************************/

    protected abstract void initCipherWithSpec (
            Key k, AlgorithmParameterSpec alg_spec, boolean requiresIv)
            throws InvalidKeyException, InvalidAlgorithmParameterException;
    protected abstract void initCipherWithParams(
            Key k, AlgorithmParameters params, boolean requiresIv)
            throws InvalidKeyException, InvalidAlgorithmParameterException;
    protected abstract String getAlgorithmName ();
    protected abstract void encryptBlock (byte[] in, byte[] out);
    protected abstract void decryptBlock (byte[] in, byte[] out);

    public BlockCipherBase () {}

    /*************************************************
     * Implemented methods
     *************************************************/

    @Override
    protected void setMode (String mode_name) throws NoSuchAlgorithmException
    {
        if (mode_name.equals ("CBC")) { modeId = CBC_MODE; usesIv = true; }
        else if (mode_name.equals ("ECB")) { modeId = ECB_MODE; usesIv = false;}
        else if (mode_name.equals ("CFB")) { modeId = CFB_MODE; usesIv = true;}
        else
            throw new NoSuchAlgorithmException ("Mode " + mode_name +
                    " is unsupported");
    }

    @Override
    protected void setPadding (String padding_name) throws PaddingException
    {
        // Names are matched exactly, case included; "ZeroesPadding" and "Zeroes" select the same
        // zero-fill padding.
        if (padding_name.equals ("PKCS5Padding"))
            paddingId = PKCS5_PADDING;
        else if (padding_name.equals ("NoPadding"))
            paddingId = NO_PADDING;
        else if (padding_name.equals ("ZeroesPadding"))
            paddingId = ZEROES_PADDING;
        else if (padding_name.equals ("Zeroes"))
            paddingId = ZEROES_PADDING;
        else if (padding_name.equals ("OraclePadding"))
            paddingId = ORACLE_PADDING;
        else
            throw new PaddingException ("Padding " + padding_name +
                    " is unsupported");
    }

    @Override
    protected int getBlockSize ()
    {
        return blockSize;
    }

    @Override
    protected int getOutputSize (int input_length)
    {
        // Bytes already held in buffer count too. When encrypting, the total is rounded up to the
        // next block, and a full extra block is added when it is already a multiple: 5 bytes give
        // 8 and 16 give 24. The count-byte padding adds one more, so 5 give 9. Decryption does no
        // rounding, so that figure is only an upper bound.
        int out_length = input_length + bufferedLength;

        if (opmode == BlockCipherEngine.ENCRYPT_MODE)
        {
            out_length += blockSize - out_length % blockSize;
            if (paddingId == ORACLE_PADDING)  out_length++;
        }
        return out_length;
    }

    @Override
    protected byte [] getIV ()
    {
        if (iv == null)
        {
            return null;
        }
        else
        {
            // A copy, so a caller changing the array cannot alter the IV that reset reloads.
            byte[] cp_iv = new byte[iv.length];
            System.arraycopy(iv, 0, cp_iv, 0, iv.length);
            return cp_iv;
        }
    }

    @Override
    protected AlgorithmParameters getParameters ()
    {
        if (paramSpec == null)
            return null;
        else
        {
            try
            {
                // Built afresh on each call from paramSpec under the name the subclass reports;
                // any failure to find or initialise the parameters becomes an InternalError.
                AlgorithmParameters params =
                        AlgorithmParameters.getInstance (this.getAlgorithmName ());
                params.init (paramSpec);
                return params;
            }
            catch (Exception e)
            {
                throw new InternalError ("Unsupport AlgorithmParameters");
            }
        }
    }

    @Override
    protected void init (int mode, Key k, Random r) throws InvalidKeyException
    {
        try
        {
            // With no spec, setOpmodeAndRandom rejects decryption in CBC or CFB; that
            // InvalidAlgorithmParameterException becomes InvalidKeyException because this method
            // can only declare the latter.
            paramSpec = null;
            this.initWithSpec (mode, k, paramSpec, r);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            throw new InvalidKeyException
                    ("Algorithm Parameter needed for this cipher");
        }
    }

    @Override
    protected void initWithSpec (int mode, Key k,
                                 AlgorithmParameterSpec alg_spec, Random r)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Order matters: direction and random source come first, then the subclass sets up its key
        // (the third argument is true only for CFB). reset runs last, so the feedback register is
        // loaded from iv as it stands after the subclass hook.
        setOpmodeAndRandom (mode, r, alg_spec == null);
        initCipherWithSpec (k, alg_spec, modeId == CFB_MODE);
        reset ();
    }

    @Override
    protected void initWithParams (int mode, Key k,
                                   AlgorithmParameters params, Random r)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Same sequence as initWithSpec, with the subclass reading its setup from an
        // AlgorithmParameters object instead.
        setOpmodeAndRandom (mode, r, params == null);
        initCipherWithParams (k, params, modeId == CFB_MODE);
        reset ();
    }

    @Override
    protected byte [] update (byte[] in_buffer, int in_ofs, int length)
    {
        byte [] output = null;

        try
        {
            // Sized by getOutputSize, at least what updateInto can write, then trimmed to the
            // count it returns. An input error surfaces as IllegalArgumentException because this
            // method declares no checked exception.
            byte [] dummy = new byte [this.getOutputSize (length)];
            int out_len =
                    this.updateInto (in_buffer, in_ofs, length, dummy, 0);
            output = new byte [out_len];
            System.arraycopy (dummy, 0, output, 0, out_len);
        }
        catch (CipherInputException e)
        {
            throw new IllegalArgumentException (e.getMessage ());
        }

        return output;
    }

    @Override
    protected int updateInto
            (byte[] in_buffer, int in_ofs, int length, byte[] output, int out_ofs)
            throws CipherInputException
    {
        // A zero length or a null array counts as no work and returns 0 without touching the
        // buffer.
        if (length == 0 || in_buffer == null || output == null)
            return 0;

        if (in_ofs + length > in_buffer.length || out_ofs > output.length)
            throw new CipherInputException ("Invalid input from the parameters");

        // Room for the worst case is checked before anything is written, so a short output array
        // fails without changing the buffered state.
        if (output.length - out_ofs < this.getOutputSize (length))
            throw new CipherInputException
                    ("Output buffer is too short for this operation");

        // See if the input is multiple encrypted
        if (length > blockSize
                && isDoubleEncryption (in_buffer, in_ofs, length))
            throw new CipherInputException
                    ("Illegal operation - double encryption detected");

        // Prepare the input buffer
        int buffer_len = length + bufferedLength;

        // When decrypting with PKCS5 or zeroes padding, more than one block
        // is needed before anything is processed, because the last block has
        // to stay buffered so that doFinalInto() can strip the padding.
        int compare_size = blockSize;
        if (this.opmode == BlockCipherEngine.DECRYPT_MODE && paddingId != NO_PADDING &&
                paddingId != ORACLE_PADDING)
            compare_size++;

        // Too little for a block (or, when decrypting with PKCS5 or zero padding, for more than
        // one block) is only appended to buffer. Example with blockSize 8: two calls of 3 bytes
        // leave bufferedLength 6 and each returns 0.
        if (buffer_len < compare_size)
        {
            // Accumulate the buffer
            System.arraycopy (in_buffer, in_ofs,
                    buffer, bufferedLength,
                    length);
            bufferedLength += length;
            return 0;
        }

        // Joins held bytes and new input so blocks can straddle calls: 6 held plus 5 new gives 11,
        // processed as one block with 3 left over.
        byte [] dummy = new byte [buffer_len];
        System.arraycopy (buffer, 0, dummy, 0, bufferedLength);
        System.arraycopy (in_buffer, in_ofs,
                dummy, bufferedLength,
                length);


        // Process all whole blocks
        int i = 0;
        // Each block yields exactly blockSize bytes, so output offsets match input offsets and i
        // ends as the count written.
        for (i = 0; i <= buffer_len - blockSize; i += blockSize){
            byte [] input_block = new byte [blockSize];
            System.arraycopy (dummy, i, input_block, 0, blockSize);

            // The held bytes now live in dummy, so the count restarts; paths below set it again.
            bufferedLength = 0;

            // Do chained processing
            if (this.opmode == BlockCipherEngine.ENCRYPT_MODE)
                encryptBlockChained (input_block,
                        this.modeId, output, out_ofs + i);
            else
            {
                // Keep the last block buffered for padding removal
                // in doFinalInto()
                if (paddingId != NO_PADDING &&
                        paddingId != ORACLE_PADDING &&
                        buffer_len == i + blockSize)
                {
                    // Decrypting 16 bytes with PKCS5 padding, the first block is decrypted and 8
                    // returned, while the second stays in buffer with bufferedLength 8 for
                    // doFinalInto. lastBlock is left unchanged on this path.
                    System.arraycopy (dummy, i,
                            buffer, 0, blockSize);
                    bufferedLength = blockSize;
                    return i;
                }
                decryptBlockChained (input_block, this.modeId,
                        output, out_ofs + i);
            }
        }

        // Records exactly the bytes this call wrote for the next isDoubleEncryption check.
        lastBlock = new byte [i];
        System.arraycopy (output, out_ofs, lastBlock, 0, i);
        // Bytes past the last whole block carry over: 11 bytes with blockSize 8 leave 3 in buffer.
        bufferedLength = buffer_len % blockSize;
        if (bufferedLength > 0)
        {
            System.arraycopy (dummy, i,
                    buffer, 0, bufferedLength);
        }

        return i;
    }

    @Override
    protected int doFinalInto
            (byte[] in_buffer, int in_ofs, int length, byte[] output, int out_ofs)
            throws CipherInputException, BlockSizeException,
            BadPaddingException
    {
        // Prepare the input buffer
        if (length > 0 &&
                (in_ofs > in_buffer.length ||
                        in_ofs + length > in_buffer.length ||
                        out_ofs > output.length))
            throw new CipherInputException ("Invalid input from the parameters");

        // Checked against getOutputSize before updateInto runs, so the padding block and count
        // byte also have room.
        if (output.length - out_ofs < this.getOutputSize (length))
            throw new CipherInputException
                    ("Output buffer is too short for this operation");

        int out_length = 0;
        // updateInto handles the whole blocks of the final input; out_length counts what it wrote,
        // and the tail and padding are appended after it.
        if (length > 0)
            out_length = this.updateInto (in_buffer, in_ofs,
                    length, output, out_ofs);

        // Sanity check
        if (paddingId == NO_PADDING && bufferedLength > 0 &&
                this.opmode == BlockCipherEngine.ENCRYPT_MODE)
            throw new BlockSizeException ("Padding not required but the buffer still remains");

        // Just return when blockSize-multiple data is in buffer
        if (bufferedLength == 0 && (paddingId == ZEROES_PADDING
                || paddingId == NO_PADDING ||
                paddingId == ORACLE_PADDING))
        {
            // Nothing is left over here. Zero padding and no padding need nothing more, but the
            // count-byte scheme still writes 1 when encrypting, meaning zero pad bytes plus one;
            // decryption later subtracts exactly that.
            if (paddingId == ORACLE_PADDING && this.opmode == BlockCipherEngine.ENCRYPT_MODE)
            {
                // In the case of Oracle Padding - add 0x01
                output [out_ofs + out_length++] = 1;
            }
            this.reset ();
            return out_length;
        }

        // Otherwise, must add padding
        if (this.opmode == BlockCipherEngine.ENCRYPT_MODE)
        {
            // addPadding fills the rest of buffer and returns the pad count. PKCS5 with an empty
            // buffer gives a whole block of eight 8s; zero or count-byte padding with 3 bytes held
            // adds 5 zeroes.
            int out_add = this.addPadding (buffer);
            encryptBlockChained (buffer,
                    this.modeId, output, out_ofs + out_length);
            // The count byte goes after the encrypted block, and the post-increment makes the
            // return include it. Example: 3 bytes held give 5 zeroes, a count byte of 6, and
            // out_length + 9.
            if (paddingId == ORACLE_PADDING)
                output [out_ofs + out_length++ + blockSize] =
                        (byte) (out_add + 1);
            this.reset ();
            return out_length + blockSize;
        }

        // Decrypting with the count-byte scheme, updateInto has processed every whole block, so
        // exactly one byte, the count, must remain.
        if (paddingId == ORACLE_PADDING)
        {
            if (bufferedLength != 1)
                throw new BlockSizeException
                        ("Decrypted data length is not 1+ multiple of 8");

            // Drops count minus one bytes from the end: a count byte of 6 after 16 decrypted bytes
            // returns 16 + 1 - 6 = 11.
            int out_sub = buffer[0];
            this.reset();
            return (out_length + 1 - out_sub);
        }

        // For DecryptMode, buffer must be blockSize
        if (bufferedLength != 0 && bufferedLength != blockSize)
            throw new BadPaddingException
                    ("Decrypted data length is not multiple of 8");

        // Return if the data is block-size multiple
        if (bufferedLength == 0)
            return out_length;

        // Remove the padding
        decryptBlockChained (buffer,
                this.modeId, output, out_ofs + out_length);
        // The held-back final block is now decrypted in place, so removePadding reads its last
        // byte at out_ofs + out_length - 1.
        out_length += blockSize;
        if (out_length > 0)
        {
            // removePadding returns how many trailing bytes to drop; 8 decrypted bytes ending 03
            // 03 03 return out_length - 3.
            int out_sub = removePadding (output, out_ofs + out_length);
            this.reset ();
            return out_length - out_sub;
        }
        return 0;
    }

    @Override
    protected byte [] doFinal (byte[] in_buffer, int in_ofs, int length)
            throws BlockSizeException, BadPaddingException
    {
        byte [] output = null;
        try
        {
            byte [] dummy = new byte [this.getOutputSize (length)];
            int out_len =
                    this.doFinalInto (in_buffer, in_ofs, length, dummy, 0);
            output = new byte [out_len];
            System.arraycopy (dummy, 0, output, 0, out_len);
        }
        catch (CipherInputException e)
        {
            // An input error is reported as BlockSizeException, one of the exceptions this method
            // declares.
            throw new BlockSizeException (e.toString ());
        }
        return output;
    }

    /*************************************************
     * Private utility methods
     *************************************************/
    private void setOpmodeAndRandom (int mode, Random r,
                                     boolean spec_is_null)
            throws InvalidKeyException, InvalidAlgorithmParameterException
    {
        // Only the two directions are accepted; any other value is reported as
        // InvalidKeyException.
        if (mode != BlockCipherEngine.ENCRYPT_MODE && mode != BlockCipherEngine.DECRYPT_MODE)
            throw new InvalidKeyException ("operation is not supported");

        opmode = mode;
        random = r;
        // Output of the previous initialisation is no longer this cipher's own.
        lastBlock = null;
        if (this.usesIv)
        {
            // Decrypting in CBC or CFB needs the sender's parameters, so a missing spec is
            // rejected. Encryption goes on and gets a SecureRandom when the caller gave none.
            if (spec_is_null && mode == BlockCipherEngine.DECRYPT_MODE)
                throw new InvalidAlgorithmParameterException
                        ("Parameters is required for this mode");
            if (r == null)
            {
                try
                {
                    random = new SecureRandom ();
                }
                catch (Exception e)
                {
                    throw new InternalError ("Cannot find Random");
                }
            }
        }
    }

    private void reset ()
    {
        // Runs after every init and on the finishing paths of doFinalInto, so the next message
        // starts with an empty buffer and the chain restarted from iv.
        buffer = new byte [blockSize];
        bufferedLength = 0;
        if (this.usesIv)
        {
            feedbackRegister = new byte [blockSize];
            // A missing iv in CBC or CFB is an InternalError rather than a checked exception.
            if (iv != null)
                System.arraycopy (iv, 0, feedbackRegister, 0, blockSize);
            else
                throw new InternalError
                        ("IV is required but not initialized");
        }
    }

    /**
     * CBC XORs the plaintext into in_buffer itself (callers pass a scratch copy or buffer) and
     * encrypts into feedbackRegister, which is then both the output and the next chain value. CFB
     * encrypts the register and XORs the plaintext into it, likewise leaving the ciphertext there.
     * ECB returns early because it keeps no chain.
     */
    private void encryptBlockChained
            (byte[] in_buffer, int mode, byte [] out_buffer, int out_ofs)
    {
        byte [] dummy = new byte [blockSize];
        switch (mode)
        {
            case CBC_MODE:
                xorBlock (in_buffer, this.feedbackRegister, in_buffer, 0);
                encryptBlock (in_buffer, this.feedbackRegister);
                break;
            case ECB_MODE:
                encryptBlock (in_buffer, dummy);
                System.arraycopy (dummy, 0, out_buffer, out_ofs, blockSize);
                return;
            case CFB_MODE:
                encryptBlock (this.feedbackRegister, dummy);
                xorBlock (in_buffer, dummy, this.feedbackRegister, 0);
                break;
            default:
                break;
        }
        System.arraycopy (this.feedbackRegister, 0, out_buffer,
                out_ofs, blockSize);
    }

    /**
     * CBC XORs the decrypted block with the previous ciphertext held in feedbackRegister and only
     * then stores the current ciphertext there; storing it first would lose the value the XOR
     * needs. CFB calls encryptBlock here too, since it only runs the block function forward over
     * the register.
     */
    private void decryptBlockChained
            (byte[] in_buffer, int mode, byte [] out_buffer, int out_ofs)
    {
        byte [] dummy = new byte [blockSize];
        switch (mode)
        {
            case CBC_MODE:
                decryptBlock (in_buffer, dummy);
                xorBlock (this.feedbackRegister, dummy, out_buffer, out_ofs);
                System.arraycopy (in_buffer, 0, feedbackRegister, 0, blockSize);
                break;
            case ECB_MODE:
                decryptBlock (in_buffer, dummy);
                System.arraycopy (dummy, 0, out_buffer, out_ofs, blockSize);
                break;
            case CFB_MODE:
                encryptBlock (this.feedbackRegister, dummy);
                xorBlock (in_buffer, dummy, out_buffer, out_ofs);
                System.arraycopy (in_buffer, 0, feedbackRegister, 0, blockSize);
                break;
            default:
                decryptBlock (in_buffer, dummy);
                System.arraycopy (dummy, 0, out_buffer, out_ofs, blockSize);
                break;
        }
    }

    /**
     * Writes x XOR y for blockSize bytes into dst from ofs; dst may be x itself, since each byte
     * is read before it is written.
     */
    private void xorBlock (byte []x, byte []y, byte []dst,  int ofs)
    {
        for (int i = 0; i < blockSize; i++)
            dst[i + ofs] = (byte) (x [i] ^ y[i]);
    }

    /**
     * Fills buffer after its bufferedLength held bytes up to a full block and returns the count
     * added. Zero padding adds none to an empty buffer, whereas PKCS5 then adds a whole block.
     */
    private int addPadding (byte[] in_buffer)
    {
        int out_add = 0;
        int i;
        switch (paddingId)
        {
            case NO_PADDING:
                break;
            case ZEROES_PADDING:
            case ORACLE_PADDING:
                out_add = bufferedLength == 0 ? 0 :
                        blockSize - bufferedLength;
                for (i = 0; i < out_add; i++)
                    in_buffer [bufferedLength + i] = 0;
                break;
            case PKCS5_PADDING:
                out_add = blockSize - bufferedLength;
                for (i = 0; i < out_add; i++)
                    in_buffer [bufferedLength + i] = (byte) out_add;
                break;
        }
        return out_add;
    }

    private int removePadding (byte []out, int finalizer)
            throws BadPaddingException
    {
        int bytesToRemove = 0;
        switch (paddingId)
        {
            case NO_PADDING:
                break;
            case ZEROES_PADDING:
                // Zero padding is stripped only when the last byte is 0; trailing zeros are then
                // counted backwards, so a block ending 41 00 00 00 gives 3. A count of blockSize
                // or more is rejected.
                bytesToRemove = out[finalizer - 1];
                if (bytesToRemove != 0) return 0;
                while (finalizer > 0)
                {
                    finalizer--;
                    if (out [finalizer] == 0)
                        bytesToRemove++;
                    else
                        break;
                }
                if (bytesToRemove >= blockSize)
                    throw new BadPaddingException ("Invalid padding pattern");
                break;
            case PKCS5_PADDING:
                // The last byte n must be between 1 and blockSize and the last n bytes must all
                // equal n: an ending of 03 03 03 removes 3, and an ending of 00 is rejected.
                bytesToRemove = out[finalizer - 1];
                if (bytesToRemove > blockSize || bytesToRemove < 1)
                    throw new BadPaddingException ("Invalid padding - pad exceeds blocksize");
                finalizer -= bytesToRemove;
                for (int i = 0; i < bytesToRemove; i++)
                {
                    if (out [finalizer + i] != (byte) bytesToRemove)
                        throw new BadPaddingException
                                ("Invalid pattern in PKCS5Padding");
                }
                break;
            default:
                throw new BadPaddingException ("Unsupported padding mode");
        }
        return bytesToRemove;
    }

    private boolean isDoubleEncryption (byte [] input_block,
                                        int in_ofs,
                                        int input_len)
    {
        // Nothing to compare without output since the last init; otherwise the input's leading
        // bytes are compared with lastBlock up to the shorter length.
        if (lastBlock == null) return false;
        int compare_len =
                input_len > lastBlock.length ? lastBlock.length: input_len;

        for (int i = 0; i < compare_len; i++)
            if (lastBlock [i] != input_block [in_ofs + i])
                return false;
        return true;
    }
}
