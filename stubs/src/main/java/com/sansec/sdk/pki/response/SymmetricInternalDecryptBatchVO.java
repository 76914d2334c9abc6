// Stand-in for the crypto machine's SDK (com.sansec.sdk): batch decryption result, same keys as the request.
package com.sansec.sdk.pki.response;

import java.util.Map;

import lombok.Data;

@Data
public class SymmetricInternalDecryptBatchVO {
    private Map<String, String> outData;
}
