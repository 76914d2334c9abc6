// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): an OAuth2 error.
package com.garralin.landteam.gac.oauth2.mini.core;

import java.io.Serializable;

public class OAuth2Error implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String errorCode;
    private final String description;

    public OAuth2Error(String errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    /** e.g. "invalid_grant", "invalid_request". */
    public String getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}
