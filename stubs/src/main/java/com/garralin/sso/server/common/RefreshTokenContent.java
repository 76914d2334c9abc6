// Stand-in for the outside SSO library (com.garralin.sso): what a refresh token stands for.
package com.garralin.sso.server.common;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RefreshTokenContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private AccessTokenContent accessTokenContent;
    /** The access token the refresh token was issued with. */
    private String accessToken;
}
