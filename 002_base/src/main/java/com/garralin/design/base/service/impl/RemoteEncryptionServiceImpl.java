/*
 * Delegates SM4 encryption, SM3-HMAC and batch operations to a remote cryptographic service
 * through its SDK. Keys are referred to by configured name and never held locally. The constructor
 * first registers login credentials with the token engine, then registers the host, port and
 * protect-key name before building the encryption and signature clients. If initialisation throws,
 * the error is logged and the clients stay null. Later calls then fail: most methods wrap the
 * failure in a RuntimeException, while verifyHmac returns false.
 */
package com.garralin.design.base.service.impl;

import com.garralin.design.base.config.EncryptionProperties;
import com.garralin.design.base.service.EncryptionService;
import com.sansec.sdk.common.util.Base64Util;
import com.sansec.sdk.core.builder.DataEncryptionServiceBuilder;
import com.sansec.sdk.core.builder.SignatureAndVerifyServiceBuilder;
import com.sansec.sdk.core.config.ApplicationContextConfig;
import com.sansec.sdk.core.config.ServiceConfig;
import com.sansec.sdk.core.config.ServiceInstanceDirector;
import com.sansec.sdk.core.engine.ApplicationTokenEngine;
import com.sansec.sdk.core.enums.IvModeEnum;
import com.sansec.sdk.core.enums.PkiCallModeEnum;
import com.sansec.sdk.core.service.DataEncryptionService;
import com.sansec.sdk.core.service.SignatureAndVerifyService;
import com.sansec.sdk.core.token.config.BaseAuthConfig;
import com.sansec.sdk.pki.enums.DigestAlgTypeEnum;
import com.sansec.sdk.pki.enums.HmacAlgEnum;
import com.sansec.sdk.pki.enums.SymmAlgEnum;
import com.sansec.sdk.pki.request.HMACInternalDTO;
import com.sansec.sdk.pki.request.HMACInternalVerifyDTO;
import com.sansec.sdk.pki.request.SymmetricInternalDecryptBatchDTO;
import com.sansec.sdk.pki.request.SymmetricInternalDecryptDTO;
import com.sansec.sdk.pki.request.SymmetricInternalEncryptBatchWithSecIVDTO;
import com.sansec.sdk.pki.request.SymmetricInternalEncryptWithSecIVDTO;
import com.sansec.sdk.pki.response.HMACInternalVO;
import com.sansec.sdk.pki.response.SymmetricInternalDecryptVO;
import com.sansec.sdk.pki.response.SymmetricInternalEncryptVO;
import com.sansec.sdk.svs.request.DigestDTO;
import com.sansec.sdk.svs.response.DigestVO;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * This bean is only created when encryption.mode is exactly "remote".
 */
@Service
@ConditionalOnProperty(name = "encryption.mode", havingValue = "remote")
public class RemoteEncryptionServiceImpl implements EncryptionService {

    private static final Logger log = LoggerFactory.getLogger(RemoteEncryptionServiceImpl.class);
    private final EncryptionProperties properties;
    /**
     * Both clients are assigned in initService and remain null if initialisation threw before that
     * point.
     */
    private DataEncryptionService dataEncryptionService;
    private SignatureAndVerifyService signatureAndVerifyService;

    public RemoteEncryptionServiceImpl(EncryptionProperties properties) {
        this.properties = properties;
        initRemoteService();
    }

    /**
     * Token setup runs before service setup. Any exception from either step is caught here, so
     * construction of the bean does not fail.
     */
    private void initRemoteService() {
        try {
            initToken();
            initService();
            log.info("数重密码云SDK初始化成功");
        } catch (Exception e) {
            log.error("数重密码云SDK初始化失败，将使用降级方案", e);
        }
    }

    private void initToken() {
        // The SDK user name joins tenant code and app code with "@". For example, tenant "t1" and
        // app "a1" give "t1@a1".
        BaseAuthConfig baseAuthConfig = new BaseAuthConfig();
        baseAuthConfig.setUserName(properties.getRemote().getTenantCode()
            + "@" + properties.getRemote().getAppCode());
        baseAuthConfig.setUserPwd(properties.getRemote().getAppPassword());
        ApplicationTokenEngine.buildInstance().initConfig(baseAuthConfig);
    }

    private void initService() {
        // The service config is registered globally with ApplicationContextConfig before the
        // director is asked for client instances. Both clients are obtained with
        // PkiCallModeEnum.HARD.
        ServiceConfig serviceConfig = new ServiceConfig();
        serviceConfig.addService(properties.getRemote().getHost(),
            properties.getRemote().getPort());
        serviceConfig.setSM4ProtectKeyName(properties.getRemote().getSm4ProtectKeyName());
        ApplicationContextConfig.initServiceConfig(serviceConfig);

        ServiceInstanceDirector serviceInstanceDirector = ServiceInstanceDirector.getInstance();
        DataEncryptionServiceBuilder encServiceBuilder = new DataEncryptionServiceBuilder();
        SignatureAndVerifyServiceBuilder signServiceBuilder = new SignatureAndVerifyServiceBuilder();

        dataEncryptionService = (DataEncryptionService)
            serviceInstanceDirector.getInstance(encServiceBuilder, PkiCallModeEnum.HARD);
        signatureAndVerifyService = (SignatureAndVerifyService)
            serviceInstanceDirector.getInstance(signServiceBuilder, PkiCallModeEnum.HARD);
    }

    @Override
    public String encrypt(String plainText) {
        // Null and empty text bypass the remote call. Any other failure, including null clients,
        // is logged and rethrown as RuntimeException with the original cause.
        if (plainText == null || plainText.isEmpty()) {
            return plainText;
        }
        try {
            return remoteEncrypt(plainText);
        } catch (Exception e) {
            log.error("远程SM4加密失败: {}", e.getMessage());
            throw new RuntimeException("远程SM4加密失败", e);
        }
    }

    @Override
    public String decrypt(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return cipherText;
        }
        try {
            return remoteDecrypt(cipherText);
        } catch (Exception e) {
            log.error("远程SM4解密失败: {}", e.getMessage());
            throw new RuntimeException("远程SM4解密失败", e);
        }
    }

    @Override
    public String hmac(String plainText) {
        if (plainText == null || plainText.isEmpty()) {
            return plainText;
        }
        try {
            return remoteHmac(plainText);
        } catch (Exception e) {
            log.error("远程HMAC-SM3计算失败: {}", e.getMessage());
            throw new RuntimeException("远程HMAC-SM3计算失败", e);
        }
    }

    @Override
    public boolean verifyHmac(String plainText, String hmac) {
        // Unlike the other operations, every exception here is turned into false. A remote outage
        // therefore looks the same as a digest mismatch.
        if (plainText == null || hmac == null) {
            return false;
        }
        try {
            return remoteHmacVerify(plainText, hmac);
        } catch (Exception e) {
            log.error("远程HMAC校验失败: {}", e.getMessage());
            return false;
        }
    }

    @Override
    public Map<String, String> batchEncrypt(Map<String, String> inDataMap) {
        // A null or empty map is returned unchanged without contacting the service. Otherwise the
        // whole map goes out in one request.
        if (inDataMap == null || inDataMap.isEmpty()) {
            return inDataMap;
        }
        try {
            return remoteBatchEncrypt(inDataMap);
        } catch (Exception e) {
            log.error("远程批量加密失败: {}", e.getMessage());
            throw new RuntimeException("远程批量加密失败", e);
        }
    }

    @Override
    public Map<String, String> batchDecrypt(Map<String, String> inDataMap) {
        if (inDataMap == null || inDataMap.isEmpty()) {
            return inDataMap;
        }
        try {
            return remoteBatchDecrypt(inDataMap);
        } catch (Exception e) {
            log.error("远程批量解密失败: {}", e.getMessage());
            throw new RuntimeException("远程批量解密失败", e);
        }
    }

    private String remoteEncrypt(String plainText) {
        // Encrypts with SM4-CBC under the named key, using IV mode SM3. The text is converted with
        // the platform default charset, and the service's output string is returned as the
        // ciphertext.
        SymmetricInternalEncryptWithSecIVDTO dto = new SymmetricInternalEncryptWithSecIVDTO();
        dto.setIvMode(IvModeEnum.SM3);
        dto.setKeyName(properties.getRemote().getSm4KeyName());
        dto.setAlgType(SymmAlgEnum.SGD_SM4_CBC);
        dto.setInData(plainText.getBytes());
        SymmetricInternalEncryptVO vo = dataEncryptionService.internalSymmetricEncryptWithSecIV(dto);
        return vo.getOutData();
    }

    private String remoteDecrypt(String cipherText) {
        // The ciphertext string is sent as-is with the same key name and algorithm used for
        // encryption, and the service's output string is returned as plaintext.
        SymmetricInternalDecryptDTO dto = new SymmetricInternalDecryptDTO();
        dto.setKeyName(properties.getRemote().getSm4KeyName());
        dto.setAlgType(SymmAlgEnum.SGD_SM4_CBC);
        dto.setInData(cipherText);
        SymmetricInternalDecryptVO vo = dataEncryptionService.internalSymmetricDecrypt(dto);
        return vo.getOutData();
    }

    private String remoteHmac(String plainText) {
        // Computes HMAC-SM3 under the configured SM3 key name. The bytes come from getBytes(), so
        // they must match the encoding used when the stored HMAC was made.
        HMACInternalDTO dto = new HMACInternalDTO();
        dto.setInData(plainText.getBytes());
        dto.setKeyName(properties.getRemote().getSm3KeyName());
        dto.setAlgType(HmacAlgEnum.SGD_SM3);
        HMACInternalVO vo = dataEncryptionService.internalHMAC(dto);
        return vo.getOutData();
    }

    private boolean remoteHmacVerify(String plainText, String hmac) {
        // The service compares the expected HMAC with one it computes under the same key name and
        // algorithm used in remoteHmac, and returns the result directly.
        HMACInternalVerifyDTO dto = new HMACInternalVerifyDTO();
        dto.setInData(plainText.getBytes());
        dto.setAlgType(HmacAlgEnum.SGD_SM3);
        dto.setKeyName(properties.getRemote().getSm3KeyName());
        dto.setHmacData(hmac);
        return dataEncryptionService.internalVerifyHMAC(dto);
    }

    private String remoteDigest(String plainText) {
        // Sends the Base64 form of the text to the signature client for an SM3 digest and returns
        // the client's output string. No key name is involved.
        DigestDTO dto = new DigestDTO();
        dto.setInData(Base64Util.encodeToString(plainText));
        dto.setAlgType(DigestAlgTypeEnum.SM3);
        DigestVO vo = signatureAndVerifyService.digest(dto);
        return vo.getOutData();
    }

    private Map<String, String> remoteBatchEncrypt(Map<String, String> inDataMap) {
        // The whole input map is sent in one request with the same key name, IV mode and algorithm
        // as remoteEncrypt. The returned map is the service's own output.
        SymmetricInternalEncryptBatchWithSecIVDTO dto =
            new SymmetricInternalEncryptBatchWithSecIVDTO();
        dto.setKeyName(properties.getRemote().getSm4KeyName());
        dto.setIvMode(IvModeEnum.SM3);
        dto.setAlgType(SymmAlgEnum.SGD_SM4_CBC);
        dto.setInDataMap(inDataMap);
        return dataEncryptionService.internalSymmetricEncryptBatchWithSecIV(dto).getOutData();
    }

    private Map<String, String> remoteBatchDecrypt(Map<String, String> inDataMap) {
        // Batch counterpart of remoteDecrypt. The map's values are sent in one request and the
        // service's output map is returned.
        SymmetricInternalDecryptBatchDTO dto = new SymmetricInternalDecryptBatchDTO();
        dto.setKeyName(properties.getRemote().getSm4KeyName());
        dto.setAlgType(SymmAlgEnum.SGD_SM4_CBC);
        dto.setInDataMap(inDataMap);
        return dataEncryptionService.internalSymmetricDecryptBatch(dto).getOutData();
    }
}
