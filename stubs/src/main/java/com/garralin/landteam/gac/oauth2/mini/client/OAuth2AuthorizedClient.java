// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): the result of a grant, holding its access token.
package com.garralin.landteam.gac.oauth2.mini.client;

import com.garralin.landteam.gac.oauth2.mini.core.OAuth2AccessToken;

public class OAuth2AuthorizedClient {

    private final OAuth2AccessToken accessToken;

    public OAuth2AuthorizedClient(OAuth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public OAuth2AccessToken getAccessToken() {
        return accessToken;
    }
}
