// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): what the user grants share: authorized clients by key, and the user info behind them.
package com.garralin.landteam.gac.oauth2.mini.client.support;

import com.alibaba.fastjson.JSONObject;
import com.garralin.landteam.gac.oauth2.mini.client.OAuth2AuthorizedClient;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2AccessToken;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2AuthenticationException;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2Error;
import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2UserInfo;
import com.garralin.landteam.gac.stub.GacStub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UserClientRegistration {

    private final Map<String, OAuth2AuthorizedClient> clients = new ConcurrentHashMap<>();

    /** Issues a token for the user (from the settings file) and keeps it under the key. */
    OAuth2AuthorizedClient authorize(String key, JSONObject user) {
        if (key == null) {
            throw new OAuth2AuthenticationException(new OAuth2Error("invalid_request", "no key for the authorized client"));
        }
        OAuth2AuthorizedClient client = new OAuth2AuthorizedClient(
                new OAuth2AccessToken(GacStub.issueToken(user.getString("userId"))));
        clients.put(key, client);
        return client;
    }

    /** The user signed in under the key; null when none is, or its token has expired or been revoked. */
    public GacOauth2UserInfo getOAuth2UserInfo(String key) {
        OAuth2AuthorizedClient client = key == null ? null : clients.get(key);
        if (client == null) {
            return null;
        }
        String token = client.getAccessToken().getTokenValue();
        JSONObject user = GacStub.userOfToken(token);
        if (user == null) {
            clients.remove(key, client);
            return null;
        }
        return new GacOauth2UserInfo(user.getString("userId"), user.getString("userName"), token);
    }

    void remove(String key) {
        OAuth2AuthorizedClient client = key == null ? null : clients.remove(key);
        if (client != null) {
            GacStub.revoke(client.getAccessToken().getTokenValue());
        }
    }
}
