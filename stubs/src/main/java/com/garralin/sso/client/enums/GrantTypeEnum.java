// Stand-in for the outside SSO library (com.garralin.sso): OAuth2 grant types.
package com.garralin.sso.client.enums;

public enum GrantTypeEnum {

    AUTHORIZATION_CODE("authorization_code"),
    PASSWORD("password"),
    PASSWORD_CAPTCHA("password_captcha");

    private final String value;

    GrantTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
