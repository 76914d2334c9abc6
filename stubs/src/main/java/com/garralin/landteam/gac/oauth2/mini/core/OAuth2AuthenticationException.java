// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): a refused grant.
package com.garralin.landteam.gac.oauth2.mini.core;

public class OAuth2AuthenticationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final OAuth2Error error;

    public OAuth2AuthenticationException(OAuth2Error error) {
        super(error.getErrorCode() + ": " + error.getDescription());
        this.error = error;
    }

    public OAuth2Error getError() {
        return error;
    }
}
