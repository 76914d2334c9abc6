// Stand-in for the crypto machine's SDK (com.sansec.sdk): encryption result (Base64 of IV + ciphertext).
package com.sansec.sdk.pki.response;

import lombok.Data;

@Data
public class SymmetricInternalEncryptVO {
    private String outData;
}
