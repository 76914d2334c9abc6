package com.garralin.design.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4/SM3 国密算法加解密工具类（通用实现）
 * 提供加解密及 HMAC 功能，密钥和 IV 由调用方传入
 *
 */
public class CryptoUtils {

    private static final String SM4_ALGORITHM = "SM4";
    private static final String SM3_HMAC_ALGORITHM = "HMACSM3";
    private static final String SM4_CBC_PKCS5 = "SM4/CBC/PKCS5Padding";
    private static final String SM4_CTR = "SM4/CTR/NoPadding";

    static {
        // Registration must happen before any method runs, because every lookup below names the
        // "BC" provider. A second addProvider with the same provider name is ignored.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * SM4-CBC 加密
     *
     * @param plainText 明文
     * @param key       密钥（十六进制字符串）
     * @param iv        初始化向量（十六进制字符串）
     * @return 密文（Base64 编码）
     */
    public static String sm4Encrypt(String plainText, String key, String iv) {
        try {
            // The hex key must decode to 16 bytes (32 hex characters). Any other length fails at
            // init and surfaces as the wrapped RuntimeException.
            SecretKeySpec secretKey = new SecretKeySpec(Hex.decode(key), SM4_ALGORITHM);
            // CBC needs a 16-byte IV, and decryption must use the same IV that was used to
            // encrypt.
            IvParameterSpec ivParameter = new IvParameterSpec(Hex.decode(iv));

            Cipher cipher = Cipher.getInstance(SM4_CBC_PKCS5, "BC");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameter);

            // Padding always adds bytes: 5 bytes of UTF-8 become 16, and exactly 16 bytes become
            // 32 (44 Base64 characters).
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.toBase64String(encrypted);
        } catch (Exception e) {
            // A null argument, bad hex and provider errors all end here, so callers only ever see
            // RuntimeException.
            throw new RuntimeException("SM4 encryption failed", e);
        }
    }

    /**
     * SM4-CBC 解密
     *
     * @param cipherText 密文（Base64 编码）
     * @param key        密钥（十六进制字符串）
     * @param iv         初始化向量（十六进制字符串）
     * @return 明文
     */
    public static String sm4Decrypt(String cipherText, String key, String iv) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Hex.decode(key), SM4_ALGORITHM);
            IvParameterSpec ivParameter = new IvParameterSpec(Hex.decode(iv));

            Cipher cipher = Cipher.getInstance(SM4_CBC_PKCS5, "BC");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameter);

            // A wrong key or IV usually fails the padding check here rather than returning
            // garbage.
            byte[] decrypted = cipher.doFinal(Base64.decode(cipherText));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("SM4 decryption failed", e);
        }
    }

    /**
     * SM4-CTR 加密
     * 不需要处理填充问题
     *
     * @param plainText 明文
     * @param key       密钥（十六进制字符串）
     * @param iv        初始化向量（十六进制字符串），作为计数器的初始值
     * @return 密文（Base64 编码）
     */
    public static String sm4CtrEncrypt(String plainText, String key, String iv) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Hex.decode(key), SM4_ALGORITHM);
            IvParameterSpec ivParameter = new IvParameterSpec(Hex.decode(iv));

            Cipher cipher = Cipher.getInstance(SM4_CTR, "BC");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameter);

            // There is no padding, so output length equals input length; for example, 5 bytes give
            // 5 bytes and 8 Base64 characters.
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.toBase64String(encrypted);
        } catch (Exception e) {
            throw new RuntimeException("SM4-CTR encryption failed", e);
        }
    }

    /**
     * SM4-CTR 解密
     *
     * @param cipherText 密文（Base64 编码）
     * @param key        密钥（十六进制字符串）
     * @param iv         初始化向量（十六进制字符串）
     * @return 明文
     */
    public static String sm4CtrDecrypt(String cipherText, String key, String iv) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(Hex.decode(key), SM4_ALGORITHM);
            IvParameterSpec ivParameter = new IvParameterSpec(Hex.decode(iv));

            Cipher cipher = Cipher.getInstance(SM4_CTR, "BC");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameter);

            // CTR has no padding check, so a wrong key or IV returns garbled text instead of
            // throwing. Malformed UTF-8 becomes replacement characters.
            byte[] decrypted = cipher.doFinal(Base64.decode(cipherText));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("SM4-CTR decryption failed", e);
        }
    }

    /**
     * SM3 HMAC 计算
     * 使用SM4密钥作为HMAC密钥
     *
     * @param data 数据
     * @param key  密钥（十六进制字符串，与SM4密钥相同）
     * @return HMAC值（十六进制字符串）
     */
    public static String sm3Hmac(String data, String key) {
        // 空值检查：防止因配置未加载导致的空指针异常
        if (key == null || key.isEmpty()) {
            // The key is rejected before the try block so the config hint is not buried inside a
            // wrapped exception.
            throw new IllegalArgumentException("SM3-HMAC key is null or empty, " +
                    "check encryption.local.sm3-key config and ensure 'encryption' profile is activated");
        }

        try {
            Mac mac = Mac.getInstance(SM3_HMAC_ALGORITHM, "BC");
            // 使用SM4密钥作为HMAC密钥
            SecretKeySpec secretKey = new SecretKeySpec(Hex.decode(key), SM4_ALGORITHM);
            mac.init(secretKey);

            byte[] hmacBytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // SM3 yields 32 bytes, so the result is 64 lowercase hex characters.
            return Hex.toHexString(hmacBytes);
        } catch (Exception e) {
            throw new RuntimeException("SM3-HMAC calculation failed: " + e.getMessage(), e);
        }
    }

    /**
     * 验证SM3 HMAC
     *
     * @param data         原始数据
     * @param key          密钥
     * @param expectedHmac 期望的HMAC值
     * @return true 验证成功
     */
    public static boolean verifySm3Hmac(String data, String key, String expectedHmac) {
        String actualHmac = sm3Hmac(data, key);
        // Case is ignored, so uppercase hex from a peer still matches. A null expectedHmac gives
        // false, while a bad key throws. The bytes are compared in constant time.
        return expectedHmac != null && MessageDigest.isEqual(actualHmac.getBytes(StandardCharsets.UTF_8),
                expectedHmac.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
    }

}
