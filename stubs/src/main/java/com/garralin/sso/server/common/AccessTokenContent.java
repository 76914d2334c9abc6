// Stand-in for the outside SSO library (com.garralin.sso): what an access token stands for.
package com.garralin.sso.server.common;

import com.garralin.sso.client.rpc.SsoUser;

import java.io.Serializable;

import lombok.Data;

@Data
public class AccessTokenContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private CodeContent codeContent;
    private SsoUser user;
    private String appId;
    private String refreshToken;

    public AccessTokenContent(CodeContent codeContent, SsoUser user, String appId) {
        this(codeContent, user, appId, null);
    }

    public AccessTokenContent(CodeContent codeContent, SsoUser user, String appId, String refreshToken) {
        this.codeContent = codeContent;
        this.user = user;
        this.appId = appId;
        this.refreshToken = refreshToken;
    }
}
