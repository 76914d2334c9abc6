// Stand-in for the Hunan IDP (hunan.IDP.url, IDPServiceImpl): authorization codes and access tokens for the settings' users.
package com.garralin.stubhost;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * <ul>
 * <li>GET|POST /idp/oauth2/authorize username, password, client_id, redirect_uri, state: where a person
 * signs in. Redirects to redirect_uri with code (and state), or answers {code} without redirect_uri.</li>
 * <li>POST /idp/oauth2/getToken grant_type=authorization_code, code, client_id, client_secret:
 * {access_token, token_type, expires_in}; the code works once.</li>
 * <li>GET /idp/oauth2/getUserInfo?access_token=: {userId, userName, realName, phone}.</li>
 * <li>GET /idp/oauth2/revokeToken?access_token=: {msg}; the token stops working.</li>
 * </ul>
 * Failures answer {errcode, msg}; the client is the settings' idp.clientId/clientSecret.
 */
class HunanIdp {

    private final StubHostServer host;
    private final StubHostServer.Store<StubHostServer.User> codes = new StubHostServer.Store<>();
    private final StubHostServer.Store<StubHostServer.User> tokens = new StubHostServer.Store<>();

    HunanIdp(StubHostServer host) {
        this.host = host;
        host.route("/idp/oauth2/authorize", this::authorize);
        host.route("/idp/oauth2/getToken", this::getToken);
        host.route("/idp/oauth2/getUserInfo", this::getUserInfo);
        host.route("/idp/oauth2/revokeToken", this::revokeToken);
    }

    private void authorize(StubHostServer.Call call) throws IOException {
        if (!client().getString("clientId").equals(call.param("client_id"))) {
            error(call, 401, 40001, "invalid client_id");
            return;
        }
        StubHostServer.User user = host.user(call.param("username"));
        if (!StubHostServer.passwordMatches(user, call.param("password"))) {
            error(call, 401, 40005, "wrong user name or password");
            return;
        }
        String code = StubHostServer.randomHex(16);
        codes.put(code, user, host.seconds("codeSeconds"));
        String redirect = call.param("redirect_uri");
        if (redirect == null || redirect.isEmpty()) {
            call.json(200, new JSONObject().fluentPut("code", code));
            return;
        }
        String state = call.param("state");
        call.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
    }

    private void getToken(StubHostServer.Call call) throws IOException {
        if (!"authorization_code".equals(call.param("grant_type"))) {
            error(call, 400, 40002, "unsupported grant_type");
            return;
        }
        if (!client().getString("clientId").equals(call.param("client_id"))
                || !client().getString("clientSecret").equals(call.param("client_secret"))) {
            error(call, 401, 40001, "invalid client_id or client_secret");
            return;
        }
        StubHostServer.User user = codes.remove(call.param("code"));
        if (user == null) {
            error(call, 400, 40003, "invalid or expired code");
            return;
        }
        String token = StubHostServer.randomHex(16);
        tokens.put(token, user, host.seconds("tokenSeconds"));
        call.json(200, new JSONObject().fluentPut("access_token", token).fluentPut("token_type", "bearer")
                .fluentPut("expires_in", host.seconds("tokenSeconds")));
    }

    private void getUserInfo(StubHostServer.Call call) throws IOException {
        StubHostServer.User user = tokens.get(call.param("access_token"));
        if (user == null) {
            error(call, 401, 40004, "invalid or expired access_token");
            return;
        }
        call.json(200, new JSONObject().fluentPut("userId", user.id).fluentPut("userName", user.name)
                .fluentPut("realName", user.realName).fluentPut("phone", user.phone));
    }

    private void revokeToken(StubHostServer.Call call) throws IOException {
        if (tokens.remove(call.param("access_token")) == null) {
            error(call, 401, 40004, "invalid or expired access_token");
            return;
        }
        call.json(200, new JSONObject().fluentPut("msg", "token revoked"));
    }

    private JSONObject client() {
        return host.settings.getJSONObject("idp");
    }

    private static void error(StubHostServer.Call call, int status, int errcode, String msg) throws IOException {
        call.json(status, new JSONObject().fluentPut("errcode", errcode).fluentPut("msg", msg));
    }
}
