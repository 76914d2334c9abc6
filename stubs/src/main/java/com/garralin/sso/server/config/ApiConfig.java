// Stand-in for the outside SSO library (com.garralin.sso): where the AnTu user service is reached.
package com.garralin.sso.server.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ApiConfig {

    @Value("${sso.antu.url:}")
    private String antuURL;

    @Value("${sso.antu.interface-name:userService}")
    private String interFacename;

    @Value("${sso.antu.user-login:login}")
    private String userlogin;

    public String getAntuURL() {
        return antuURL;
    }

    public String getInterFacename() {
        return interFacename;
    }

    public String getUserlogin() {
        return userlogin;
    }
}
