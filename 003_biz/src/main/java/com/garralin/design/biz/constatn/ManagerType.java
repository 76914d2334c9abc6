/*
 * Wraps the role management-range code 3, so callers compare against getValue rather than a bare
 * number.
 */
package com.garralin.design.biz.constatn;

/**
 * 业务管理员管理范围类型(BizManagerRange.manageType)。
 * 1 行政区划代码、2 机构id 在代码中以数字直接使用，角色为下一个取值 3。
 */
public enum ManagerType {
    role(3);

    private final int value;

    ManagerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
