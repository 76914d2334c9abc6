// Stand-in for the outside SSO library (com.garralin.sso): the token and user of the current request.
package com.garralin.sso.client.util;

import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.session.AccessTokenManager;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

public class CommonLoginUserUtil {

    private CommonLoginUserUtil() {
    }

    public static String getToken() {
        HttpServletRequest request = HttpServletUtil.getRequest();
        return request == null ? null : getToken(request);
    }

    /** Parameter token, else header access_token, else header access-token, else the session's token. */
    public static String getToken(HttpServletRequest request) {
        String token = request.getParameter("token");
        if (!StringUtils.hasText(token)) {
            token = request.getHeader("access_token");
        }
        if (!StringUtils.hasText(token)) {
            token = request.getHeader("access-token");
        }
        if (!StringUtils.hasText(token)) {
            RpcAccessToken sessionToken = SessionUtils.getAccessToken(request);
            token = sessionToken == null ? null : sessionToken.getAccessToken();
        }
        return token;
    }

    /** The user of the current request's valid token, or null when nobody is logged in. */
    public static SsoUser getUser() {
        HttpServletRequest request = HttpServletUtil.getRequest();
        return request == null ? null : getUser(request);
    }

    public static SsoUser getUser(HttpServletRequest request) {
        AccessTokenManager accessTokenManager = SsoContextHolder.getBean(AccessTokenManager.class);
        if (accessTokenManager == null) {
            return null;
        }
        AccessTokenContent content = accessTokenManager.get(getToken(request));
        return content == null ? null : content.getUser();
    }
}
