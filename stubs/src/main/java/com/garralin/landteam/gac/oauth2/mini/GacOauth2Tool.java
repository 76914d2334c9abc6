// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): the static entry to the platform's client registrations.
package com.garralin.landteam.gac.oauth2.mini;

import com.garralin.landteam.gac.oauth2.mini.client.support.AuthorizationCodeClientRegistration;
import com.garralin.landteam.gac.oauth2.mini.client.support.ClientCredentialsClientRegistration;
import com.garralin.landteam.gac.oauth2.mini.client.support.PasswordClientRegistration;

public final class GacOauth2Tool {

    private static final AuthorizationCodeClientRegistration AUTHORIZATION_CODE = new AuthorizationCodeClientRegistration();
    private static final PasswordClientRegistration PASSWORD = new PasswordClientRegistration();
    private static final ClientCredentialsClientRegistration CLIENT_CREDENTIALS = new ClientCredentialsClientRegistration();

    private GacOauth2Tool() {
    }

    public static AuthorizationCodeClientRegistration getGasAuthorizationCodeClientRegistration() {
        return AUTHORIZATION_CODE;
    }

    public static PasswordClientRegistration getGasPasswordClientRegistration() {
        return PASSWORD;
    }

    public static ClientCredentialsClientRegistration getGasClientCredentialsClientRegistration() {
        return CLIENT_CREDENTIALS;
    }
}
