// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): the password grant; authorized clients are kept by user name.
package com.garralin.landteam.gac.oauth2.mini.client.support;

import com.alibaba.fastjson.JSONObject;
import com.garralin.landteam.gac.oauth2.mini.client.OAuth2AuthorizedClient;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2AuthenticationException;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2Error;
import com.garralin.landteam.gac.stub.GacStub;

/** Users and passwords come from the stand-in's settings file (see GacStub). */
public class PasswordClientRegistration extends UserClientRegistration {

    public OAuth2AuthorizedClient authentication(String username, String password) {
        JSONObject user = GacStub.user("userName", username);
        if (user == null || password == null || !password.equals(user.getString("password"))) {
            throw new OAuth2AuthenticationException(new OAuth2Error("invalid_grant", "bad user name or password"));
        }
        return authorize(username, user);
    }
}
