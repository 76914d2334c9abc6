// Stand-in for the crypto machine's SDK (com.sansec.sdk): Base64 helper.
package com.sansec.sdk.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Base64Util {

    private Base64Util() {
    }

    /** Base64 of the UTF-8 bytes of a string. */
    public static String encodeToString(String data) {
        return Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
    }
}
