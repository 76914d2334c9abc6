// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): this program as a client, with its client-credentials access token.
package com.garralin.landteam.gac.oauth2.mini.sub;

import java.io.Serializable;

public class GacOauth2ClientInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String accessToken;

    public GacOauth2ClientInfo(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
