// Stand-in for the outside SSO library (com.garralin.sso): one check of the NsSsoContainer filter.
package com.garralin.sso.client.filter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.sso.client.rpc.Result;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;

public abstract class ClientFilter {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    protected String serverUrl;
    protected String appId;
    protected String appSecret;
    protected String loginApi;

    /** Called by NsSsoContainer with its settings. */
    public void configure(String serverUrl, String appId, String appSecret, String loginApi) {
        this.serverUrl = serverUrl;
        this.appId = appId;
        this.appSecret = appSecret;
        this.loginApi = loginApi;
    }

    /**
     * True to go on with the request; false when this filter has written the reply itself.
     */
    public abstract boolean isAccessAllowed(HttpServletRequest request, HttpServletResponse response) throws IOException;

    /** Writes the result as JSON with HTTP 200, as the project's own filters answer. */
    protected void responseJson(HttpServletResponse response, Result<?> result) throws IOException {
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.getWriter().write(MAPPER.writeValueAsString(result));
    }
}
