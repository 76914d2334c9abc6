// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): the signed-in user with its access token (kept in HTTP sessions, so Serializable).
package com.garralin.landteam.gac.oauth2.mini.sub;

import java.io.Serializable;

public class GacOauth2UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String userId;
    private final String userName;
    private final String accessToken;

    public GacOauth2UserInfo(String userId, String userName, String accessToken) {
        this.userId = userId;
        this.userName = userName;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
