// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): the authorization-code grant; authorized clients are kept by HTTP session id.
package com.garralin.landteam.gac.oauth2.mini.client.support;

import com.alibaba.fastjson.JSONObject;
import com.garralin.landteam.gac.oauth2.mini.client.OAuth2AuthorizedClient;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2AuthenticationException;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2Error;
import com.garralin.landteam.gac.stub.GacStub;

import java.net.URI;

import org.springframework.web.util.UriComponentsBuilder;

/**
 * The sign-in page is the settings' authorizeUri; it sends the browser back to redirectUri with a code
 * and the state. A code is the "code" of a user in the settings file (see GacStub).
 */
public class AuthorizationCodeClientRegistration extends UserClientRegistration {

    public URI getAuthorizationRequestURIWithState(String state) {
        return UriComponentsBuilder.fromHttpUrl(GacStub.setting("authorizeUri"))
                .queryParam("response_type", "code")
                .queryParam("client_id", GacStub.setting("clientId"))
                .queryParam("redirect_uri", GacStub.setting("redirectUri"))
                .queryParam("state", state)
                .encode().build().toUri();
    }

    public OAuth2AuthorizedClient authentication(String sessionId, String code, String state) {
        JSONObject user = GacStub.user("code", code);
        if (user == null) {
            throw new OAuth2AuthenticationException(new OAuth2Error("invalid_grant", "unknown authorization code"));
        }
        return authorize(sessionId, user);
    }

    /** Signs the session's user out: forgets the authorized client and revokes its token. */
    public void revokeAuthentication(String sessionId) {
        remove(sessionId);
    }
}
