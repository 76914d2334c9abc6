// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): an access token.
package com.garralin.landteam.gac.oauth2.mini.core;

public class OAuth2AccessToken {

    private final String tokenValue;

    public OAuth2AccessToken(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    public String getTokenValue() {
        return tokenValue;
    }
}
