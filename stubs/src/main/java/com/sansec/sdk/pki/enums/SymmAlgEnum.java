// Stand-in for the crypto machine's SDK (com.sansec.sdk): symmetric algorithm.
package com.sansec.sdk.pki.enums;

public enum SymmAlgEnum {
    SGD_SM4_CBC
}
