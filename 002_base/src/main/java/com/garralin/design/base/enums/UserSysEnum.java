/*
 * Systems a user can come from, each with a string code from "0" to "2", a short type key and a
 * display name.
 */
package com.garralin.design.base.enums;

/**
 * 用户来源系统枚举
 */
public enum UserSysEnum {

    JCKJ("0", "jckj", "集成框架用户"),
    GTDJ("1", "gtdc", "国土调查云用户"),
    UIS("2","uis","uis用户");

    public String value;
    public String type;
    public String name;

    UserSysEnum(String value, String type, String name) {
        this.value = value;
        this.type = type;
        this.name = name;
    }
}
