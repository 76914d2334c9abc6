// Stand-in for the outside SSO library (com.garralin.sso): SSO server page settings.
package com.garralin.sso.server.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PropertyConfig {

    /** View name of the SSO login page. */
    @Value("${sso.setting.login-path:login}")
    private String loginPath;

    /** Run mode; contains "dev" in development. */
    @Value("${sso.setting.run-mode:${spring.profiles.active:prod}}")
    private String runMode;

    public String getLoginPath() {
        return loginPath;
    }

    public String getRunMode() {
        return runMode;
    }
}
