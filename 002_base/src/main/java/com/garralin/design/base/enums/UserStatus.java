/*
 * User states, each with a short code and a display text. The constructor narrows the int codes 1,
 * 0 and 2 to Short.
 */
package com.garralin.design.base.enums;

/**
 * 用户
 *
 */
public enum  UserStatus {
    OK(1, "正常"), DISABLE(0, "停用、待审"), DELETED(2, "删除");

    private final Short code;
    private final String info;

    private UserStatus(int code, String info) {
        this.code = (short)code;
        this.info = info;
    }
    public Short getCode() {
        return this.code;
    }

    public String getInfo() {
        return this.info;
    }
}
