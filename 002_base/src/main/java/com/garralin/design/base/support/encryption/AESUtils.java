/*
 * AES helpers that take the key's raw UTF-8 bytes as the AES key, so the key text must encode to
 * 16, 24 or 32 bytes.
 */
package com.garralin.design.base.support.encryption;

import java.nio.charset.StandardCharsets;

import cn.hutool.crypto.SecureUtil;

/**
 * AES 加解密（AES/ECB/PKCS5Padding，密文 Base64）
 */
public class AESUtils {

    public static String encrypt(String content, String key) {
        // Returns the ciphertext as Base64, and decrypt reverses it with the same key. The test
        // login code relies on this pairing.
        return SecureUtil.aes(key.getBytes(StandardCharsets.UTF_8)).encryptBase64(content, StandardCharsets.UTF_8);
    }

    public static String decrypt(String content, String key) {
        return SecureUtil.aes(key.getBytes(StandardCharsets.UTF_8)).decryptStr(content, StandardCharsets.UTF_8);
    }
}
