// Stand-in for the crypto machine's SDK (com.sansec.sdk): request to encrypt data with a key held by the machine.
package com.sansec.sdk.pki.request;

import com.sansec.sdk.core.enums.IvModeEnum;
import com.sansec.sdk.pki.enums.SymmAlgEnum;

import lombok.Data;

@Data
public class SymmetricInternalEncryptWithSecIVDTO {
    private String keyName;
    private SymmAlgEnum algType;
    private IvModeEnum ivMode;
    private byte[] inData;
}
