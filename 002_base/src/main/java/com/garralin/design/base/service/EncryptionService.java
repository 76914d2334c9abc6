/*
 * Declares the encryption contract that the local and remote implementations both fulfil: single
 * and batch SM4 encrypt/decrypt over strings, plus SM3-HMAC computation and verification.
 */
package com.garralin.design.base.service;

import java.util.Map;

public interface EncryptionService {

    /**
     * SM4加密
     */
    String encrypt(String plainText);

    /**
     * SM4解密
     */
    String decrypt(String cipherText);

    /**
     * SM3-HMAC计算
     */
    String hmac(String plainText);

    /**
     * SM3-HMAC校验
     */
    boolean verifyHmac(String plainText, String hmac);

    /**
     * 批量加密
     */
    Map<String, String> batchEncrypt(Map<String, String> inDataMap);

    /**
     * 批量解密
     */
    Map<String, String> batchDecrypt(Map<String, String> inDataMap);
}
