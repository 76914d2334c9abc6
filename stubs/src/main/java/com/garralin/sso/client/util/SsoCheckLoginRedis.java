// Stand-in for the outside SSO library (com.garralin.sso): the logout address for Redis-kept sessions (same as SsoCheckLogin).
package com.garralin.sso.client.util;

public class SsoCheckLoginRedis extends SsoCheckLogin {

    public SsoCheckLoginRedis(String serverUrl) {
        super(serverUrl);
    }
}
