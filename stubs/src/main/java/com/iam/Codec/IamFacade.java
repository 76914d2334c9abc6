// Stand-in for the IAM codec library (com.iam.Codec): the facade that decrypts a request body by algorithm name.
package com.iam.Codec;

/** Only "SM4" is known (see Sm4Cipher for the key and hex ciphertext); other names are refused. */
public final class IamFacade {

    private IamFacade() {
    }

    public static String decrypt(String ciphertext, String key, String algorithm) {
        if (!"SM4".equalsIgnoreCase(algorithm)) {
            throw new IllegalArgumentException("Unsupported algorithm: " + algorithm);
        }
        return new Sm4Cipher().decrypt(ciphertext, key);
    }
}
