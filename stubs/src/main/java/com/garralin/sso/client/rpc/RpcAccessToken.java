// Stand-in for the outside SSO library (com.garralin.sso): an issued access token as the client keeps it.
package com.garralin.sso.client.rpc;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class RpcAccessToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessToken;
    /** Seconds the access token lives. */
    private int expiresIn;
    private String refreshToken;
    private SsoUser user;
}
