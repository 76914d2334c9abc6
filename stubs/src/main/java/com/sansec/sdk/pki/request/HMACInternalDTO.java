// Stand-in for the crypto machine's SDK (com.sansec.sdk): request to compute an HMAC with a key held by the machine.
package com.sansec.sdk.pki.request;

import com.sansec.sdk.pki.enums.HmacAlgEnum;

import lombok.Data;

@Data
public class HMACInternalDTO {
    private String keyName;
    private HmacAlgEnum algType;
    private byte[] inData;
}
