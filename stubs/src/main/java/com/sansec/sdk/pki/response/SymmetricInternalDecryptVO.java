// Stand-in for the crypto machine's SDK (com.sansec.sdk): decryption result (the plain string).
package com.sansec.sdk.pki.response;

import lombok.Data;

@Data
public class SymmetricInternalDecryptVO {
    private String outData;
}
