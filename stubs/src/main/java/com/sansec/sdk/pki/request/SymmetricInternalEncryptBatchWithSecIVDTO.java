// Stand-in for the crypto machine's SDK (com.sansec.sdk): request to encrypt several plain strings, keyed by the caller's ids.
package com.sansec.sdk.pki.request;

import java.util.Map;

import com.sansec.sdk.core.enums.IvModeEnum;
import com.sansec.sdk.pki.enums.SymmAlgEnum;

import lombok.Data;

@Data
public class SymmetricInternalEncryptBatchWithSecIVDTO {
    private String keyName;
    private SymmAlgEnum algType;
    private IvModeEnum ivMode;
    private Map<String, String> inDataMap;
}
