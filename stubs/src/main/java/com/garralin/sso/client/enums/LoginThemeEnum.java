// Stand-in for the outside SSO library (com.garralin.sso): login page themes (sso.setting.login-page).
package com.garralin.sso.client.enums;

public enum LoginThemeEnum {

    /** The application shows its own login page. */
    CUSTOM("custom");

    private final String value;

    LoginThemeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
