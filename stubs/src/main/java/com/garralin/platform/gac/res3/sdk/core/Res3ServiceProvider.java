// Stand-in for the GAC platform's res3 SDK core (com.garralin.platform.gac.res3): an SDK's request settings, holding its Res3RequestParamProvider.
package com.garralin.platform.gac.res3.sdk.core;

import org.springframework.http.HttpHeaders;
import org.springframework.util.MultiValueMap;

public class Res3ServiceProvider {

    private static final String BEARER = "Bearer ";

    private volatile Res3RequestParamProvider requestParamProvider;

    public void setRequestParamProvider(Res3RequestParamProvider requestParamProvider) {
        this.requestParamProvider = requestParamProvider;
    }

    /**
     * The bearer token the provider's Authorization header carries for a call; null when no provider is set.
     * A provider whose headers carry no bearer token makes the call fail.
     */
    public String bearerToken() {
        Res3RequestParamProvider provider = requestParamProvider;
        if (provider == null) {
            return null;
        }
        MultiValueMap<String, String> headers = provider.getHeaders();
        String authorization = headers == null ? null : headers.getFirst(HttpHeaders.AUTHORIZATION);
        if (authorization == null || !authorization.startsWith(BEARER)) {
            throw new IllegalStateException("401 Unauthorized: no bearer token");
        }
        return authorization.substring(BEARER.length()).trim();
    }
}
