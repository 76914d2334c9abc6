// Stand-in for the crypto machine's SDK (com.sansec.sdk): request to decrypt several Base64 ciphertexts, keyed by the caller's ids.
package com.sansec.sdk.pki.request;

import java.util.Map;

import com.sansec.sdk.pki.enums.SymmAlgEnum;

import lombok.Data;

@Data
public class SymmetricInternalDecryptBatchDTO {
    private String keyName;
    private SymmAlgEnum algType;
    private Map<String, String> inDataMap;
}
