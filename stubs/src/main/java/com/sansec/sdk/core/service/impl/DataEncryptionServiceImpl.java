// Stand-in for the crypto machine's SDK (com.sansec.sdk): SM4-CBC and HMAC-SM3 through BouncyCastle, with a 16-byte key per key name.
package com.sansec.sdk.core.service.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.UnaryOperator;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

import com.sansec.sdk.core.service.DataEncryptionService;
import com.sansec.sdk.pki.request.HMACInternalDTO;
import com.sansec.sdk.pki.request.HMACInternalVerifyDTO;
import com.sansec.sdk.pki.request.SymmetricInternalDecryptBatchDTO;
import com.sansec.sdk.pki.request.SymmetricInternalDecryptDTO;
import com.sansec.sdk.pki.request.SymmetricInternalEncryptBatchWithSecIVDTO;
import com.sansec.sdk.pki.request.SymmetricInternalEncryptWithSecIVDTO;
import com.sansec.sdk.pki.response.HMACInternalVO;
import com.sansec.sdk.pki.response.SymmetricInternalDecryptBatchVO;
import com.sansec.sdk.pki.response.SymmetricInternalDecryptVO;
import com.sansec.sdk.pki.response.SymmetricInternalEncryptBatchVO;
import com.sansec.sdk.pki.response.SymmetricInternalEncryptVO;

/**
 * Key of a key name: system property "sansec.key.&lt;keyName&gt;" or environment variable
 * "SANSEC_KEY_&lt;KEYNAME&gt;" (upper case, other characters than letters/digits as "_") holding 32 hex digits;
 * else the first 16 bytes of SM3("sansec-stub:" + keyName).
 * Ciphertext is Base64(IV || SM4-CBC-PKCS7(data)) with IV = first 16 bytes of HMAC-SM3(key, data),
 * so equal plaintexts give equal ciphertexts. HMAC output is Base64.
 */
public class DataEncryptionServiceImpl implements DataEncryptionService {

    private static final int BLOCK = 16;

    @Override
    public SymmetricInternalEncryptVO internalSymmetricEncryptWithSecIV(SymmetricInternalEncryptWithSecIVDTO dto) {
        SymmetricInternalEncryptVO vo = new SymmetricInternalEncryptVO();
        vo.setOutData(encrypt(key(dto.getKeyName()), dto.getInData()));
        return vo;
    }

    @Override
    public SymmetricInternalDecryptVO internalSymmetricDecrypt(SymmetricInternalDecryptDTO dto) {
        SymmetricInternalDecryptVO vo = new SymmetricInternalDecryptVO();
        vo.setOutData(decrypt(key(dto.getKeyName()), dto.getInData()));
        return vo;
    }

    @Override
    public HMACInternalVO internalHMAC(HMACInternalDTO dto) {
        HMACInternalVO vo = new HMACInternalVO();
        vo.setOutData(Base64.getEncoder().encodeToString(hmac(key(dto.getKeyName()), dto.getInData())));
        return vo;
    }

    @Override
    public boolean internalVerifyHMAC(HMACInternalVerifyDTO dto) {
        byte[] expected;
        try {
            expected = Base64.getDecoder().decode(dto.getHmacData());
        } catch (IllegalArgumentException e) {
            return false;
        }
        return MessageDigest.isEqual(expected, hmac(key(dto.getKeyName()), dto.getInData()));
    }

    @Override
    public SymmetricInternalEncryptBatchVO internalSymmetricEncryptBatchWithSecIV(SymmetricInternalEncryptBatchWithSecIVDTO dto) {
        byte[] key = key(dto.getKeyName());
        SymmetricInternalEncryptBatchVO vo = new SymmetricInternalEncryptBatchVO();
        vo.setOutData(each(dto.getInDataMap(), v -> encrypt(key, v.getBytes(StandardCharsets.UTF_8))));
        return vo;
    }

    @Override
    public SymmetricInternalDecryptBatchVO internalSymmetricDecryptBatch(SymmetricInternalDecryptBatchDTO dto) {
        byte[] key = key(dto.getKeyName());
        SymmetricInternalDecryptBatchVO vo = new SymmetricInternalDecryptBatchVO();
        vo.setOutData(each(dto.getInDataMap(), v -> decrypt(key, v)));
        return vo;
    }

    private static Map<String, String> each(Map<String, String> in, UnaryOperator<String> op) {
        Map<String, String> out = new LinkedHashMap<>();
        in.forEach((k, v) -> out.put(k, v == null ? null : op.apply(v)));
        return out;
    }

    private static String encrypt(byte[] key, byte[] data) {
        byte[] iv = Arrays.copyOf(hmac(key, data), BLOCK);
        byte[] cipher = sm4(true, key, iv, data, 0, data.length);
        byte[] out = new byte[BLOCK + cipher.length];
        System.arraycopy(iv, 0, out, 0, BLOCK);
        System.arraycopy(cipher, 0, out, BLOCK, cipher.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static String decrypt(byte[] key, String cipherText) {
        byte[] in = Base64.getDecoder().decode(cipherText);
        if (in.length < 2 * BLOCK || in.length % BLOCK != 0) {
            throw new IllegalArgumentException("ciphertext has a wrong length");
        }
        byte[] plain = sm4(false, key, Arrays.copyOf(in, BLOCK), in, BLOCK, in.length - BLOCK);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static byte[] sm4(boolean encrypt, byte[] key, byte[] iv, byte[] data, int off, int len) {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SM4Engine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(len)];
        int n = cipher.processBytes(data, off, len, out, 0);
        try {
            n += cipher.doFinal(out, n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException("SM4 decryption failed", e);
        }
        return Arrays.copyOf(out, n);
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        HMac mac = new HMac(new SM3Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    private static byte[] key(String keyName) {
        if (keyName == null || keyName.isEmpty()) {
            throw new IllegalArgumentException("key name is missing");
        }
        String hex = System.getProperty("sansec.key." + keyName);
        if (hex == null) {
            hex = System.getenv("SANSEC_KEY_" + keyName.toUpperCase().replaceAll("[^A-Z0-9]", "_"));
        }
        if (hex != null) {
            byte[] key = Hex.decode(hex.trim());
            if (key.length != BLOCK) {
                throw new IllegalArgumentException("key of " + keyName + " must be 32 hex digits");
            }
            return key;
        }
        byte[] seed = ("sansec-stub:" + keyName).getBytes(StandardCharsets.UTF_8);
        SM3Digest sm3 = new SM3Digest();
        sm3.update(seed, 0, seed.length);
        byte[] digest = new byte[sm3.getDigestSize()];
        sm3.doFinal(digest, 0);
        return Arrays.copyOf(digest, BLOCK);
    }
}
