/*
 * Task lifecycle states Init, Running, Succeed and Failed, carrying codes 0 to 3, that can be
 * looked up by int code or by type string.
 */
package com.garralin.design.base.enums;

public enum EnumTaskStatus {
    Init("Init", "Init", 0),
    Running("Running", "Running", 1),
    Succeed("Succeed", "Succeed", 2),
    Failed("Failed", "Failed", 3);
    public String description;
    public String type;
    public int value;

    EnumTaskStatus(String description, String type, int value) {
        this.description = description;
        this.type = type;
        this.value = value;
    }

    public static EnumTaskStatus getEnumByValue(int value) {
        for (EnumTaskStatus typeIdEnum : EnumTaskStatus.values()) {
            if (typeIdEnum.value == value) {
                return typeIdEnum;
            }
        }
        // An unknown code falls back to Init, so 7 gives Init and never null.
        return Init;
    }

    public static EnumTaskStatus getEnumByType(String type) {
        for (EnumTaskStatus typeIdEnum : EnumTaskStatus.values()) {
            // The match is case-sensitive and calls equals on the constant's own type. A null
            // argument therefore matches nothing, and "running" falls through to Init.
            if (typeIdEnum.type.equals(type)) {
                return typeIdEnum;
            }
        }
        return Init;
    }
}
