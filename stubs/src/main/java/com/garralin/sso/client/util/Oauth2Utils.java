// Stand-in for the outside SSO library (com.garralin.sso): client of the SSO server's token endpoints over HTTP.
package com.garralin.sso.client.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.sso.client.enums.GrantTypeEnum;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Every call answers a Result, never null; a failed call gives an error Result (code 9999).
 * The server side is com.garralin.sso.server.controller.SsoOauth2Controller under serverUrl/oauth2.
 */
public class Oauth2Utils {

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .version(HttpClient.Version.HTTP_1_1).connectTimeout(Duration.ofSeconds(10)).build();
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final TypeReference<Result<RpcAccessToken>> RESULT_TYPE = new TypeReference<Result<RpcAccessToken>>() {
    };

    private Oauth2Utils() {
    }

    /** Password grant. */
    public static Result<RpcAccessToken> getAccessToken(String serverUrl, String appId, String appSecret,
                                                        String username, String password) {
        return getAccessToken(serverUrl, appId, appSecret, username, password, null);
    }

    /** Password grant with the user's phone number. */
    public static Result<RpcAccessToken> getAccessToken(String serverUrl, String appId, String appSecret,
                                                        String username, String password, String tel) {
        Map<String, String> params = app(GrantTypeEnum.PASSWORD, appId, appSecret);
        params.put("username", username);
        params.put("password", password);
        params.put("tel", tel);
        return post(serverUrl, "/oauth2/token", params);
    }

    /** Authorization code grant. */
    public static Result<RpcAccessToken> getAccessToken(String serverUrl, String appId, String appSecret, String code) {
        Map<String, String> params = app(GrantTypeEnum.AUTHORIZATION_CODE, appId, appSecret);
        params.put("code", code);
        return post(serverUrl, "/oauth2/token", params);
    }

    public static Result<RpcAccessToken> queryAccessToken(String serverUrl, String accessToken) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("accessToken", accessToken);
        return post(serverUrl, "/oauth2/query", params);
    }

    public static Result<RpcAccessToken> revokeAccessToken(String serverUrl, String accessToken) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("accessToken", accessToken);
        return post(serverUrl, "/oauth2/revoke", params);
    }

    private static Map<String, String> app(GrantTypeEnum grantType, String appId, String appSecret) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("grantType", grantType.getValue());
        params.put("appId", appId);
        params.put("appSecret", appSecret);
        return params;
    }

    private static Result<RpcAccessToken> post(String serverUrl, String path, Map<String, String> params) {
        try {
            String body = params.entrySet().stream().filter(e -> e.getValue() != null)
                    .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                    .collect(Collectors.joining("&"));
            HttpRequest request = HttpRequest.newBuilder(URI.create(serverUrl + path))
                    .timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() != 200) {
                return Result.createError("SSO服务请求失败: HTTP " + response.statusCode());
            }
            Result<RpcAccessToken> result = MAPPER.readValue(response.body(), RESULT_TYPE);
            return result != null ? result : Result.createError("SSO服务无响应内容");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return Result.createError("SSO服务请求中断");
        } catch (Exception e) {
            return Result.createError("SSO服务请求失败: " + e.getMessage());
        }
    }
}
