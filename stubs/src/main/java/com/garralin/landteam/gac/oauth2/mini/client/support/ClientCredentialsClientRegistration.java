// Stand-in for the GAC cloud platform's OAuth2 mini client (com.garralin.landteam.gac.oauth2.mini): the client-credentials grant for this program.
package com.garralin.landteam.gac.oauth2.mini.client.support;

import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2ClientInfo;
import com.garralin.landteam.gac.stub.GacStub;

public class ClientCredentialsClientRegistration {

    private GacOauth2ClientInfo clientInfo;

    /** This program's client token, fetched again once it has expired. */
    public synchronized GacOauth2ClientInfo getOAuth2ClientInfo() {
        if (clientInfo == null || !GacStub.isLive(clientInfo.getAccessToken())) {
            clientInfo = new GacOauth2ClientInfo(GacStub.issueToken(null));
        }
        return clientInfo;
    }
}
