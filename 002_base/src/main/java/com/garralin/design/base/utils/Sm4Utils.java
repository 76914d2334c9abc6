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
 * SM4 国密对称加密工具类（通过 BouncyCastle 提供支持）
 * 提供 SM4-CBC 模式加解密及 SM3-HMAC 功能
 * 密钥长度：128 位（16 字节）固定长度
 * 模式：CBC（密码块链接模式）+ PKCS5Padding 填充
 *
 */
public class Sm4Utils {
    /**
     * SM4 算法标识
     */
    private static final String ALGORITHM_NAME = "SM4";
    /**
     * CBC 模式标识
     */
    private static final String ALGORITHM_MODE_CBC = "CBC";
    /**
     * PKCS5 填充模式
     */
    private static final String PADDING_MODE_PKCS5 = "PKCS5Padding";
    /**
     * 完整算法字符串：SM4/CBC/PKCS5Padding
     */
    private static final String CIPHER_ALGORITHM = ALGORITHM_NAME + "/" + ALGORITHM_MODE_CBC + "/" + PADDING_MODE_PKCS5;
    /**
     * HMAC算法标识
     */
    private static final String HMAC_ALGORITHM = "HMACSM3";

    // 静态代码块，注册 BouncyCastle 提供者（仅执行一次）
    static {
        // 避免重复注册
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * SM4-CBC 加密
     *
     * @param plainText 需加密的明文
     * @param key       密钥
     * @param iv        iv
     * @return Base64 编码的密文
     */
    public static String encrypt(String plainText, String key, String iv) {
        // Uses the same algorithm and encodings as CryptoUtils.sm4Encrypt, so ciphertext from
        // either class decrypts with the other.
        try {
            // 构建密钥
            SecretKeySpec secretKey = new SecretKeySpec(Hex.decode(key), ALGORITHM_NAME);
            // Key and IV are hex strings that must each decode to 16 bytes. Other lengths fail at
            // init below.
            IvParameterSpec ivParameter = new IvParameterSpec(Hex.decode(iv));

            // 创建加密器并初始化
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameter);

            // 执行加密
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

            // 返回 Base64 编码结果
            return Base64.toBase64String(encrypted);
        } catch (Exception e) {
            // Every failure, including a null argument, is wrapped, so callers handle a single
            // unchecked type.
            throw new RuntimeException("SM4 encryption failed", e);
        }
    }

    /**
     * SM4-CBC 解密
     *
     * @param cipherText Base64 编码的密文
     * @param key        密钥
     * @param iv         iv
     * @return 解密后的明文
     */
    public static String decrypt(String cipherText, String key, String iv) {
        try {
            // 密钥
            SecretKeySpec secretKey = new SecretKeySpec(Hex.decode(key), ALGORITHM_NAME);
            IvParameterSpec ivParameter = new IvParameterSpec(Hex.decode(iv));

            // 创建解密器并初始化
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM, "BC");
            // Decryption needs the same key and IV that were used to encrypt. A mismatch usually
            // fails the padding check in doFinal.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameter);

            // 执行解密（先解码 Base64，再解密）
            byte[] decrypted = cipher.doFinal(Base64.decode(cipherText));

            // 转换为字符串
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("SM4 decryption failed", e);
        }
    }

    /**
     * 计算 SM3-HMAC
     *
     * @param data 数据
     * @param key  密钥
     * @return HMAC 值
     */
    public static String hmacSm3(String data, String key) {
        // 空值检查：防止因配置未加载导致的空指针异常
        if (key == null || key.isEmpty()) {
            // This fails fast before the provider lookup, unlike bad hex, which is wrapped below.
            throw new IllegalArgumentException("SM3-HMAC key is null or empty");
        }

        try {
            Mac mac = Mac.getInstance(HMAC_ALGORITHM, "BC");
            // 使用SM4密钥作为HMAC密钥
            SecretKeySpec secretKey = new SecretKeySpec(Hex.decode(key), ALGORITHM_NAME);
            mac.init(secretKey);

            byte[] hmacBytes = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // The result is 64 lowercase hex characters from the 32-byte SM3 digest.
            return Hex.toHexString(hmacBytes);
        } catch (Exception e) {
            // The cause message is appended so logs show it without unwrapping the exception.
            throw new RuntimeException("SM3-HMAC calculation failed: " + e.getMessage(), e);
        }
    }

    /**
     * 验证 SM3-HMAC
     *
     * @param data         数据
     * @param key          密钥
     * @param expectedHmac 预期的 HMAC 值
     * @return 是否验证成功
     */
    public static boolean verifyHmac(String data, String key, String expectedHmac) {
        String actualHmac = hmacSm3(data, key);
        // The comparison is case-insensitive, so "AB12" equals "ab12", and takes constant time. A
        // null expected value returns false.
        return expectedHmac != null && MessageDigest.isEqual(actualHmac.getBytes(StandardCharsets.UTF_8),
                expectedHmac.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
    }
}
