// Stand-in for the IAM codec library (com.iam.Codec): SM4 through BouncyCastle.
package com.iam.Codec;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.DecoderException;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4-ECB with PKCS#7 padding over the UTF-8 bytes of the text; ciphertext is lower-case hex
 * (decrypt takes either case, surrounding blanks ignored).
 * Key: 32 hex digits (16 bytes), or else a text whose UTF-8 bytes are exactly 16 long.
 */
public class Sm4Cipher {

    public String encrypt(String plaintext, String key) {
        byte[] out = run(true, key, plaintext.getBytes(StandardCharsets.UTF_8));
        return Hex.toHexString(out);
    }

    public String decrypt(String ciphertext, String key) {
        if (ciphertext == null) {
            throw new IllegalArgumentException("SM4 ciphertext is missing");
        }
        byte[] in;
        try {
            in = Hex.decode(ciphertext.trim());
        } catch (DecoderException e) {
            throw new IllegalArgumentException("SM4 ciphertext is not hex", e);
        }
        return new String(run(false, key, in), StandardCharsets.UTF_8);
    }

    static byte[] key(String key) {
        if (key == null) {
            throw new IllegalArgumentException("SM4 key is missing");
        }
        if (key.matches("[0-9a-fA-F]{32}")) {
            return Hex.decode(key);
        }
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        if (bytes.length != 16) {
            throw new IllegalArgumentException("SM4 key must be 16 bytes or 32 hex digits");
        }
        return bytes;
    }

    private static byte[] run(boolean encrypt, String key, byte[] in) {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
        cipher.init(encrypt, new KeyParameter(key(key)));
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        try {
            n += cipher.doFinal(out, n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("SM4 decryption failed: " + e.getMessage(), e);
        }
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }
}
