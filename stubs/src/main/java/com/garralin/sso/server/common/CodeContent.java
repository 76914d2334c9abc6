// Stand-in for the outside SSO library (com.garralin.sso): what an authorization code stands for.
package com.garralin.sso.server.common;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CodeContent implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The ticket (server login session) the code was issued under. */
    private String tgt;
    /** True when issued by the browser login (ticket cookie), false for direct grants. */
    private boolean fromBrowser;
    private String redirectUri;
}
