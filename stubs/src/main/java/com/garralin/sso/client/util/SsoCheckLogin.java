// Stand-in for the outside SSO library (com.garralin.sso): builds the SSO server's logout address.
package com.garralin.sso.client.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

public class SsoCheckLogin {

    private final String serverUrl;

    public SsoCheckLogin(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** serverUrl/logout?redirectUri=..., where the server ends the SSO login and sends the browser on. */
    public String userLogut(String redirectUri, HttpServletRequest request) {
        String uri = redirectUri == null ? "" : URLEncoder.encode(redirectUri, StandardCharsets.UTF_8);
        return serverUrl + "/logout?redirectUri=" + uri;
    }
}
