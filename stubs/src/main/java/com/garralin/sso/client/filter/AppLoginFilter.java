// Stand-in for the outside SSO library (com.garralin.sso): login check for applications with their own login page.
package com.garralin.sso.client.filter;

import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lets a request through when its token (parameter token, header access_token or access-token,
 * else the session's) is valid; otherwise answers a JSON refusal.
 */
public class AppLoginFilter extends ClientFilter {

    @Override
    public boolean isAccessAllowed(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (CommonLoginUserUtil.getUser(request) != null) {
            return true;
        }
        Result<String> refusal = Result.createError("未登录或登录已超时");
        refusal.setData(loginUrl(request));
        responseJson(response, refusal);
        return false;
    }

    /** Where the client should log in: the application's login page (sso.app.loginApi). */
    protected String loginUrl(HttpServletRequest request) {
        return loginApi;
    }
}
