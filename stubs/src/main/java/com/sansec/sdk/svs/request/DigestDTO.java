// Stand-in for the crypto machine's SDK (com.sansec.sdk): request to digest Base64-encoded data.
package com.sansec.sdk.svs.request;

import com.sansec.sdk.pki.enums.DigestAlgTypeEnum;

import lombok.Data;

@Data
public class DigestDTO {
    private DigestAlgTypeEnum algType;
    private String inData;
}
