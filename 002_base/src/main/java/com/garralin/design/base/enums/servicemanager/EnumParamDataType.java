/*
 * Data types a parameter can declare. Each is paired with an int code from 0 to 3, which
 * getEnumByValue resolves back to the constant.
 */
package com.garralin.design.base.enums.servicemanager;

/**
 * 参数数据类型
 */
public enum EnumParamDataType {
    STRING("STRING", "STRING", 0),
    INT("INT", "INT", 1),
    DOUBLE("DOUBLE", "DOUBLE", 2),
    DATE("DATE", "DATE", 3);
    public String description;
    public String type;
    public int value;

    EnumParamDataType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }
    public static EnumParamDataType getEnumByValue(int type) {
        for (EnumParamDataType typeIdEnum : EnumParamDataType.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        // An unmatched code yields STRING rather than null, so 9 gives STRING.
        return STRING;
    }

}
