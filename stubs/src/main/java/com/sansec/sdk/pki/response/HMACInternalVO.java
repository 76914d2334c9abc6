// Stand-in for the crypto machine's SDK (com.sansec.sdk): HMAC result (Base64).
package com.sansec.sdk.pki.response;

import lombok.Data;

@Data
public class HMACInternalVO {
    private String outData;
}
