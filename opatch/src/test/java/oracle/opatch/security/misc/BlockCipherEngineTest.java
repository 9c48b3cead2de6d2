/*
 * Tests BlockCipherEngine, a DES block cipher with CBC, ECB and CFB modes, several paddings and a
 * password-based PBE variant. Results are checked against a fixed known ciphertext and against the
 * JDK's own Cipher, and every encryption is decrypted again. Other tests check that an IV or salt
 * the engine makes itself is exposed through getIV and getParameters, that one engine can be
 * re-initialised from encryption to decryption, and that unsupported names and partial blocks are
 * refused with the project's own exception types.
 */
package oracle.opatch.security.misc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class BlockCipherEngineTest
{
    /**
     * One fixed 8-byte DES key and IV shared by all tests, so results can be compared with the
     * JDK.
     */
    private static final byte[] KEY = HexFormat.of().parseHex("0123456789ABCDEF");
    private static final byte[] IV = HexFormat.of().parseHex("1234567890ABCDEF");
    /**
     * Twenty bytes, which is two and a half DES blocks of 8, so every mode has to pad or fail.
     */
    private static final byte[] TEXT =
            "twenty bytes of text".getBytes(StandardCharsets.US_ASCII);

    /**
     * Builds an initialised DES engine. A null iv passes no parameter spec, which is needed for
     * ECB and which makes CBC generate its own IV when encrypting.
     */
    private static BlockCipherEngine des(String transformation, int opmode, byte[] iv) throws Exception
    {
        BlockCipherEngine engine = BlockCipherEngine.getInstance("DES/" + transformation);
        engine.init(opmode, new DesKey(KEY), iv == null ? null : new IvParameterSpec(iv, 0, 8), null);
        return engine;
    }

    @Test
    void knownDesAnswer() throws Exception
    {
        byte[] out = des("ECB/NoPadding", BlockCipherEngine.ENCRYPT_MODE, null)
                .doFinal("Now is t".getBytes(StandardCharsets.US_ASCII), 0, 8);
        // Fixed expected ciphertext for this key and 8-byte block, with no padding and no mode
        // chaining.
        assertEquals("3fa40e8a984d4815", HexFormat.of().formatHex(out));
    }

    @Test
    void eachModeMatchesJdkAndRoundTrips() throws Exception
    {
        for (String mode : new String[] {"CBC", "ECB", "CFB"})
        {
            // ECB takes no IV, so the JDK side is also set up without one.
            byte[] iv = mode.equals("ECB") ? null : IV;
            BlockCipherEngine enc = des(mode + "/PKCS5Padding", BlockCipherEngine.ENCRYPT_MODE, iv);
            // Feeding 5 bytes through update and the other 15 through doFinal checks that
            // buffering across calls gives the same bytes as the JDK's one-shot call.
            byte[] head = enc.update(TEXT, 0, 5);
            byte[] tail = enc.doFinal(TEXT, 5, 15);
            byte[] cipherText = new byte[head.length + tail.length];
            System.arraycopy(head, 0, cipherText, 0, head.length);
            System.arraycopy(tail, 0, cipherText, head.length, tail.length);

            Cipher jdk = Cipher.getInstance("DES/" + mode + "/PKCS5Padding");
            if (iv == null)
                jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
            else
                jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"), new IvParameterSpec(iv, 0, 8));
            assertArrayEquals(jdk.doFinal(TEXT), cipherText, mode);

            // A fresh engine in decrypt mode with the same key and IV must give back the original
            // 20 bytes.
            byte[] plain = des(mode + "/PKCS5Padding", BlockCipherEngine.DECRYPT_MODE, iv)
                    .doFinal(cipherText, 0, cipherText.length);
            assertArrayEquals(TEXT, plain, mode);
        }
    }

    @Test
    void generatedIvIsKeptForDecryption() throws Exception
    {
        // Encrypting CBC with no IV makes the engine generate one.
        BlockCipherEngine enc = des("CBC/ZeroesPadding", BlockCipherEngine.ENCRYPT_MODE, null);
        byte[] cipherText = enc.doFinal(TEXT, 0, TEXT.length);
        // Zero padding fills 20 bytes up to the next block boundary: 3 blocks of 8 make 24.
        assertEquals(24, cipherText.length);
        // The generated IV must be the same whether read directly or through the parameters
        // object.
        assertArrayEquals(enc.getIV(), enc.getParameters()
                .getParameterSpec(IvParameterSpec.class).getIV());
        assertArrayEquals(TEXT, des("CBC/ZeroesPadding", BlockCipherEngine.DECRYPT_MODE, enc.getIV())
                .doFinal(cipherText, 0, 24));
        try
        {
            // Decrypting CBC without an IV has nothing to start from, so init must throw.
            des("CBC/PKCS5Padding", BlockCipherEngine.DECRYPT_MODE, null);
            fail();
        }
        catch (Exception expected)
        {
        }
    }

    @Test
    void oraclePaddingAddsCountByte() throws Exception
    {
        BlockCipherEngine enc = des("ECB/OraclePadding", BlockCipherEngine.ENCRYPT_MODE, null);
        byte[] cipherText = enc.doFinal(TEXT, 0, 20);
        // Oracle padding pads 20 bytes up to 24 and adds one count byte, 25 in all. The last byte
        // is 5, the number of bytes added.
        assertEquals(25, cipherText.length);
        assertEquals(5, cipherText[24]);
        byte[] out = new byte[28];
        // doFinalInto writes the same 25 bytes at offset 3 and returns the count; 3 + 25 = 28
        // fills the buffer exactly.
        assertEquals(25, enc.doFinalInto(TEXT, 0, 20, out, 3));
        assertArrayEquals(cipherText, Arrays.copyOfRange(out, 3, 28));
        byte[] whole = new byte[28];
        // A whole-block input of 16 bytes gets only the count byte: 17 bytes, and at index 3 + 16
        // = 19 that byte is 1.
        assertEquals(17, enc.doFinalInto(TEXT, 0, 16, whole, 3));
        assertEquals(1, whole[19]);

        assertArrayEquals(TEXT, des("ECB/OraclePadding", BlockCipherEngine.DECRYPT_MODE, null)
                .doFinal(cipherText, 0, 25));
    }

    private static byte[] pbe(int opmode, String password, byte[] input) throws Exception
    {
        // The password bytes go in as the key, with a fixed 8-byte salt and an iteration count of
        // 12.
        BlockCipherEngine engine = BlockCipherEngine.getInstance("PBE");
        engine.init(opmode, new DesKey(password.getBytes(StandardCharsets.UTF_8)),
                new PBEParameterSpec("saltsalt".getBytes(StandardCharsets.US_ASCII), 12), null);
        return engine.doFinal(input, 0, input.length);
    }

    @Test
    void pbeRoundTripNeedsSamePassword() throws Exception
    {
        byte[] cipherText = pbe(BlockCipherEngine.ENCRYPT_MODE, "secret", TEXT);
        // Only the first 20 bytes are compared, since padding makes the ciphertext longer than the
        // text.
        assertFalse(Arrays.equals(TEXT, Arrays.copyOf(cipherText, 20)));
        assertArrayEquals(TEXT, pbe(BlockCipherEngine.DECRYPT_MODE, "secret", cipherText));
        byte[] wrong;
        // A wrong password may throw BadPaddingException or give back wrong bytes. Both count as a
        // failure to recover the text, because comparing with null is also not equal.
        try
        {
            wrong = pbe(BlockCipherEngine.DECRYPT_MODE, "Secret", cipherText);
        }
        catch (BadPaddingException e)
        {
            wrong = null;
        }
        assertFalse(Arrays.equals(TEXT, wrong));
    }

    @Test
    void generatedPbeSaltIsKeptForDecryption() throws Exception
    {
        DesKey key = new DesKey("secret".getBytes(StandardCharsets.UTF_8));
        BlockCipherEngine enc = BlockCipherEngine.getInstance("PBE");
        // No salt is given, so the engine must make its own. init is called twice in a row, and
        // encryption must still work after the second call.
        enc.init(BlockCipherEngine.ENCRYPT_MODE, key, null, null);
        enc.init(BlockCipherEngine.ENCRYPT_MODE, key, null, null);
        byte[] cipherText = enc.doFinal(TEXT, 0, 20);
        PbeCipher dec = new PbeCipher();
        // A separate PbeCipher gets the salt only from the encrypting engine's parameters and must
        // still decrypt.
        dec.initWithParams(BlockCipherEngine.DECRYPT_MODE, key, enc.getParameters(), null);
        assertArrayEquals(TEXT, dec.doFinal(cipherText, 0, cipherText.length));
    }

    @Test
    void sameEngineDecryptsWhatItEncrypted() throws Exception
    {
        BlockCipherEngine engine = des("CBC/PKCS5Padding", BlockCipherEngine.ENCRYPT_MODE, IV);
        byte[] cipherText = engine.doFinal(TEXT, 0, 20);
        // Re-initialising the same engine must clear its encrypt state, so it can then decrypt
        // what it produced.
        engine.init(BlockCipherEngine.DECRYPT_MODE, new DesKey(KEY), new IvParameterSpec(IV, 0, 8), null);
        assertArrayEquals(TEXT, engine.doFinal(cipherText, 0, cipherText.length));
    }

    @Test
    void refusesUnsupportedNamesAndPartialBlocks() throws Exception
    {
        try
        {
            // OFB is not a supported mode, and the failure is reported as an unknown algorithm.
            BlockCipherEngine.getInstance("DES/OFB/PKCS5Padding");
            fail();
        }
        catch (NoSuchAlgorithmException expected)
        {
        }
        try
        {
            // An unsupported padding name fails with PaddingException instead.
            BlockCipherEngine.getInstance("DES/CBC/ISO10126Padding");
            fail();
        }
        catch (PaddingException expected)
        {
        }
        try
        {
            BlockCipherEngine.getInstance("AES/CBC/PKCS5Padding");
            fail();
        }
        catch (NoSuchAlgorithmException expected)
        {
        }
        try
        {
            // NoPadding with 20 bytes leaves a partial block of 4, so doFinal must throw
            // BlockSizeException.
            des("ECB/NoPadding", BlockCipherEngine.ENCRYPT_MODE, null).doFinal(TEXT, 0, 20);
            fail();
        }
        catch (BlockSizeException expected)
        {
        }
    }
}
