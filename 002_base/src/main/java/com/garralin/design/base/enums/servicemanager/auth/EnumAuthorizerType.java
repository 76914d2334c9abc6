/*
 * Kinds of party that can grant authorization, each with an int code from 0 to 2. Description and
 * type share the same label.
 */
package com.garralin.design.base.enums.servicemanager.auth;

/**
 * 授权人类型：
 * User:用户
 * Department:部门
 * Application:应用
 */
public enum EnumAuthorizerType {
    USER("用户", "用户", 0),
    DEPARTMENT("部门", "部门", 1),
    APPLICATION("应用", "应用", 2);

    public String description;
    public String type;
    public int value;

    EnumAuthorizerType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static EnumAuthorizerType getEnumByValue(int type) {
        for (EnumAuthorizerType typeIdEnum : EnumAuthorizerType.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        // A code outside 0 to 2, such as 5, resolves to USER instead of null, so the caller cannot
        // tell it apart from a real 0.
        return USER;
    }

}
