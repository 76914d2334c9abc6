// Stand-in for the crypto machine's SDK (com.sansec.sdk): HMAC algorithm.
package com.sansec.sdk.pki.enums;

public enum HmacAlgEnum {
    SGD_SM3
}
