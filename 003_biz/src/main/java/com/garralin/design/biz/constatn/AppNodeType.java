/*
 * Two node kinds, each tied to a fixed integer code: group 1, node 2.
 */
package com.garralin.design.biz.constatn;

public enum AppNodeType {
    group(1),
    node(2);

    private final int value;

    AppNodeType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
