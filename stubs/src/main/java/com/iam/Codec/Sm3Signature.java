// Stand-in for the IAM codec library (com.iam.Codec): SM3 digest through BouncyCastle.
package com.iam.Codec;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

/** SM3 of the UTF-8 bytes of the text, as 64 lower-case hex digits. */
public class Sm3Signature {

    public String signature(String text) {
        byte[] in = text.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Hex.toHexString(out);
    }
}
