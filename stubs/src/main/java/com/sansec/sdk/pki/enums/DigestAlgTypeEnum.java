// Stand-in for the crypto machine's SDK (com.sansec.sdk): digest algorithm.
package com.sansec.sdk.pki.enums;

public enum DigestAlgTypeEnum {
    SM3
}
