/*
 * Two authorization directions, each using one label as both description and type, with int codes
 * 0 and 1 resolved by getEnumByValue.
 */
package com.garralin.design.base.enums.servicemanager.auth;

/**
 * 单据授权方式
 * Active:授权人单据主动授权给被授权人
 * Passive:被授权人被动请求授权（被授权人向授权人发出请求）
 */
public enum EnumAuthorizeWay {
    Active("主动", "主动", 0),
    Passive("被动", "被动", 1);

    public String description;
    public String type;
    public int value;

    EnumAuthorizeWay(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static EnumAuthorizeWay getEnumByValue(int type) {
        for (EnumAuthorizeWay typeIdEnum : EnumAuthorizeWay.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        // An unmatched code defaults to Active, so an out-of-range code such as 3 is treated as
        // active granting.
        return Active;
    }

}
