// Stand-in for the crypto machine's SDK (com.sansec.sdk): digest result (Base64).
package com.sansec.sdk.svs.response;

import lombok.Data;

@Data
public class DigestVO {
    private String outData;
}
