/*
 * Three role levels, each with a fixed integer code: superAdmin 1, bizAdmin 2, commonUser 3.
 */
package com.garralin.design.biz.constatn;

public enum RoleLevel {
    superAdmin(1),
    bizAdmin(2),
    commonUser(3);

    private final int value;

    RoleLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
