// Stand-in for the outside SSO library (com.garralin.sso): logout notice for applications with their own login page.
package com.garralin.sso.client.filter;

import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.util.SessionUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;

/**
 * A request carrying the parameter logoutRequest=&lt;access token&gt; ends the session recorded for
 * that token and is answered here; every other request passes.
 */
public class AppLogoutFilter extends ClientFilter {

    public static final String LOGOUT_PARAMETER = "logoutRequest";

    @Override
    public boolean isAccessAllowed(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String accessToken = request.getParameter(LOGOUT_PARAMETER);
        if (!StringUtils.hasText(accessToken)) {
            return true;
        }
        SessionUtils.invalidate(accessToken);
        responseJson(response, Result.createSuccess());
        return false;
    }
}
