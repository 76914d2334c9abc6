/*
 * Two range kinds, each carrying a description, a type string and an int code, with a lookup from
 * code back to constant.
 */
package com.garralin.design.base.enums;

/**
 * 范围类型
 */
public enum EnumRangeType {
    Wkt("Wkt", "Wkt", 0),
    Region("Region", "Region", 1);
    public String description;
    public String type;
    public int value;

    EnumRangeType(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }
    public static EnumRangeType getEnumByValue(int type) {
        for (EnumRangeType typeIdEnum : EnumRangeType.values()) {
            if (typeIdEnum.value == type) {
                return typeIdEnum;
            }
        }
        // Any code other than 0 or 1 falls back to Region instead of null, so 5 yields Region.
        return Region;
    }
}
