/*
 * HTTP request methods with int codes: POST is 0 and GET is 1.
 */
package com.garralin.design.base.enums.servicemanager;

public enum EnumRequestMethod {
    POST("POST", "POST", 0),
    GET("GET", "GET", 1);

    public String description;
    public String type;
    public int value;

    EnumRequestMethod(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static EnumRequestMethod getEnumByValue(int type) {
        for (EnumRequestMethod typeIdEnum : EnumRequestMethod.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        // Every code other than 1 resolves to POST: 0 by a match, and anything else, such as 2, by
        // this fallback.
        return POST;
    }

}
