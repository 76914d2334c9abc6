/*
 * Supplies a bearer Authorization header built from the application's client-credentials OAuth2
 * registration. After startup, run installs this object as the request-parameter provider of the
 * business and organization Res3 SDKs. getHeaders builds a new header map on every call and needs
 * no HTTP request or session.
 */
package com.garralin.design.gtdcbiz.config;

import com.garralin.landteam.gac.oauth2.mini.GacOauth2Tool;
import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2ClientInfo;
import com.garralin.landteam.platform.business.BusinessRes3Sdk;
import com.garralin.landteam.platform.organization.OrganizationRes3Sdk;
import com.garralin.platform.gac.res3.sdk.core.Res3RequestParamProvider;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;

@ConditionalOnProperty(name="gac.oauth2.enable",havingValue="true")
@Component
public class Res3ClientSdkAuthProvider implements Res3RequestParamProvider, ApplicationRunner {
    @Override
    public void run(ApplicationArguments args) throws Exception {
        // Both SDK providers share this one instance, so either SDK sends the same client token.
        BusinessRes3Sdk.getRes3RemoteServiceProvider().setRequestParamProvider(this);
        OrganizationRes3Sdk.getRes3ServiceProvider().setRequestParamProvider(this);
    }

    @Override
    public MultiValueMap<String, String> getHeaders() {
        HttpHeaders headers = new HttpHeaders();
        GacOauth2ClientInfo clientInfo = GacOauth2Tool.
                getGasClientCredentialsClientRegistration().
                getOAuth2ClientInfo();
        // With no client info the call fails with a RuntimeException and no header map is
        // returned.
        if (clientInfo == null) {
            throw new RuntimeException("sdk调用必须有认证客户端信息");
        }
        headers.add(HttpHeaders.AUTHORIZATION, "Bearer " + clientInfo.getAccessToken());
        return headers;
    }

    @Override
    public MultiValueMap<String, Object> getParams() {
        return null;
    }
}
