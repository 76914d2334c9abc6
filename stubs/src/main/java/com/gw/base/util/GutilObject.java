// Stand-in for the outside base library (com.gw.base): object helpers over java.util.Objects.
package com.gw.base.util;

import java.util.Objects;

public final class GutilObject {

    private GutilObject() {
    }

    /** True when both are null or a.equals(b). */
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
