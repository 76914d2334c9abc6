// Stand-in for the outside SSO library (com.garralin.sso): which HTTP session and which user name hold which access token.
package com.garralin.sso.client.session;

import javax.servlet.http.HttpSession;

public interface SessionMappingStorage {

    void addSessionById(String accessToken, HttpSession session);

    void removeBySessionById(String sessionId);

    /** Drops the token's session mapping and returns that session's id, or null. */
    String removeByAccessToken(String accessToken);

    void addTokenByUserName(String accessToken, String userName);

    void removeTokenByUserName(String userName);

    /** The token last recorded for the user name, or null. */
    String getTokenByUserName(String userName);
}
