// Stand-in for the crypto machine's SDK (com.sansec.sdk): IV mode; SM3 = IV derived from the plaintext.
package com.sansec.sdk.core.enums;

public enum IvModeEnum {
    SM3
}
