// Stand-in for the crypto machine's SDK (com.sansec.sdk): call mode of a service instance.
package com.sansec.sdk.core.enums;

public enum PkiCallModeEnum {
    HARD
}
