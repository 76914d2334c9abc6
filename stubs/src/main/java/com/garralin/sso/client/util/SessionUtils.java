// Stand-in for the outside SSO library (com.garralin.sso): the access token kept in the HTTP session.
package com.garralin.sso.client.util;

import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.session.SessionMappingStorage;
import com.garralin.sso.server.session.AccessTokenManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.session.SessionRepository;
import org.springframework.util.StringUtils;

public class SessionUtils {

    public static final String SESSION_ACCESS_TOKEN = "_sso_access_token";

    private SessionUtils() {
    }

    public static void setAccessToken(HttpServletRequest request, RpcAccessToken accessToken) {
        request.getSession().setAttribute(SESSION_ACCESS_TOKEN, accessToken);
    }

    /** The token kept in the session, or null (no session is created). */
    public static RpcAccessToken getAccessToken(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session == null) {
            return null;
        }
        Object token = session.getAttribute(SESSION_ACCESS_TOKEN);
        return token instanceof RpcAccessToken ? (RpcAccessToken) token : null;
    }

    /** The id of the session's user, else of the request token's user, or null. */
    public static String getUserId(HttpServletRequest request) {
        RpcAccessToken token = getAccessToken(request);
        SsoUser user = token != null ? token.getUser() : CommonLoginUserUtil.getUser(request);
        return user == null ? null : user.getId();
    }

    /** Ends the current session. */
    public static void invalidate(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session == null) {
            return;
        }
        SessionMappingStorage storage = SsoContextHolder.getBean(SessionMappingStorage.class);
        if (storage != null) {
            storage.removeBySessionById(session.getId());
        }
        session.invalidate();
    }

    /** Takes the login offline: the token stops working and the session (of whichever user) it was recorded for ends. */
    public static void invalidate(String accessToken) {
        SessionMappingStorage storage = SsoContextHolder.getBean(SessionMappingStorage.class);
        if (storage == null || !StringUtils.hasText(accessToken)) {
            return;
        }
        AccessTokenManager tokens = SsoContextHolder.getBean(AccessTokenManager.class);
        if (tokens != null) {
            tokens.removeToken(accessToken);
        }
        String sessionId = storage.removeByAccessToken(accessToken);
        SessionRepository<?> repository = SsoContextHolder.getBean(SessionRepository.class);
        if (sessionId != null && repository != null) {
            repository.deleteById(sessionId);
        }
    }
}
