// Stand-in for the outside SSO library (com.garralin.sso): login check for applications using the SSO login page.
package com.garralin.sso.client.filter;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

/**
 * As AppLoginFilter, but the refusal names the SSO server's login page, which comes back to
 * sso.app.loginApi (or to the refused address) with a code.
 */
public class RestLoginFilter extends AppLoginFilter {

    @Override
    protected String loginUrl(HttpServletRequest request) {
        String back = StringUtils.hasText(loginApi) ? loginApi : request.getRequestURL().toString();
        return serverUrl + "/login?appId=" + URLEncoder.encode(String.valueOf(appId), StandardCharsets.UTF_8)
                + "&redirectUri=" + URLEncoder.encode(back, StandardCharsets.UTF_8);
    }
}
