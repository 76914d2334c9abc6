/*
 * Performs SM4 encryption and SM3-HMAC in-process through CryptoUtils, reading the key, IV and
 * HMAC key from EncryptionProperties on every call. Single-value methods pass null and empty
 * strings straight through. The batch methods build a new map by running each value through the
 * single-value method.
 */
package com.garralin.design.base.service.impl;

import com.garralin.design.base.config.EncryptionProperties;
import com.garralin.design.base.service.EncryptionService;
import com.garralin.design.base.utils.CryptoUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * This bean is registered when encryption.mode is "local" or absent. RemoteEncryptionServiceImpl
 * covers "remote".
 */
@Service
@ConditionalOnProperty(name = "encryption.mode", havingValue = "local", matchIfMissing = true)
public class LocalEncryptionServiceImpl implements EncryptionService {

    private static final Logger log = LoggerFactory.getLogger(LocalEncryptionServiceImpl.class);
    private final EncryptionProperties properties;

    public LocalEncryptionServiceImpl(EncryptionProperties properties) {
        this.properties = properties;
    }

    @Override
    public String encrypt(String plainText) {
        if (plainText == null || plainText.isEmpty()) {
            return plainText;
        }
        // Key and IV are read per call rather than cached at construction.
        String key = properties.getLocal().getSm4Key();
        String iv = properties.getLocal().getSm4Iv();
        String encrypted = CryptoUtils.sm4Encrypt(plainText, key, iv);
        log.debug("SM4 local encrypt success, length: {}", plainText.length());
        return encrypted;
    }

    @Override
    public String decrypt(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return cipherText;
        }
        String key = properties.getLocal().getSm4Key();
        String iv = properties.getLocal().getSm4Iv();
        String decrypted = CryptoUtils.sm4Decrypt(cipherText, key, iv);
        log.debug("SM4 local decrypt success");
        return decrypted;
    }

    @Override
    public String hmac(String plainText) {
        if (plainText == null || plainText.isEmpty()) {
            return plainText;
        }
        String key = properties.getLocal().getSm3Key();
        // A missing HMAC key fails loudly here, so no value is stored without a digest. verifyHmac
        // reacts to the same condition by returning false instead.
        if (key == null || key.isEmpty()) {
            throw new IllegalStateException(
                "SM3-HMAC key not configured. Set encryption.local.sm3-key in application-encryption.yml " +
                "and activate 'encryption' profile (spring.profiles.active=encryption)");
        }
        String hmacValue = CryptoUtils.sm3Hmac(plainText, key);
        log.debug("SM3-HMAC local calculation success");
        return hmacValue;
    }

    @Override
    public boolean verifyHmac(String plainText, String hmac) {
        // Null input or a missing key yields false, so callers cannot tell a mismatch apart from a
        // missing configuration.
        if (plainText == null || hmac == null) {
            return false;
        }
        String key = properties.getLocal().getSm3Key();
        if (key == null || key.isEmpty()) {
            log.error("SM3-HMAC key not configured, cannot verify");
            return false;
        }
        return CryptoUtils.verifySm3Hmac(plainText, key, hmac);
    }

    @Override
    public Map<String, String> batchEncrypt(Map<String, String> inDataMap) {
        if (inDataMap == null || inDataMap.isEmpty()) {
            return inDataMap;
        }
        Map<String, String> outDataMap = new HashMap<>();
        for (Map.Entry<String, String> entry : inDataMap.entrySet()) {
            outDataMap.put(entry.getKey(), encrypt(entry.getValue()));
        }
        log.debug("SM4 batch encrypt success, count: {}", inDataMap.size());
        return outDataMap;
    }

    @Override
    public Map<String, String> batchDecrypt(Map<String, String> inDataMap) {
        if (inDataMap == null || inDataMap.isEmpty()) {
            return inDataMap;
        }
        Map<String, String> outDataMap = new HashMap<>();
        for (Map.Entry<String, String> entry : inDataMap.entrySet()) {
            outDataMap.put(entry.getKey(), decrypt(entry.getValue()));
        }
        log.debug("SM4 batch decrypt success, count: {}", inDataMap.size());
        return outDataMap;
    }
}
