// Stand-in for the crypto machine's SDK (com.sansec.sdk): request to decrypt Base64 ciphertext with a key held by the machine.
package com.sansec.sdk.pki.request;

import com.sansec.sdk.pki.enums.SymmAlgEnum;

import lombok.Data;

@Data
public class SymmetricInternalDecryptDTO {
    private String keyName;
    private SymmAlgEnum algType;
    private String inData;
}
