/*
 * User types, each pairing a short code with a display name. Code 0 is the default system user,
 * and the fields are public and final, so they are read directly.
 */
package com.garralin.design.base.enums.register;

/**
 * 用户类型：0或空 系统用户，1 自然人，2 法人，99 其他
 */
public enum EnumUserType {
    DEFAULT((short) 0, "系统用户"),
    NATURAL_PERSON((short) 1, "自然人"),
    LEGAL_PERSON((short) 2, "法人"),
    OTHER((short) 99, "其他");

    public final Short value;
    public final String name;

    EnumUserType(Short value, String name) {
        this.value = value;
        this.name = name;
    }
}
