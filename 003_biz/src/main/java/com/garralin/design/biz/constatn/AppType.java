/*
 * Numeric component types: system is 1 and application is 2, read through getValue.
 */
package com.garralin.design.biz.constatn;

/**
 * 组件类型：系统或应用，与分组类型(SysGroup.type)取值相同
 */
public enum AppType {
    system(1),
    application(2);

    private final int value;

    AppType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
