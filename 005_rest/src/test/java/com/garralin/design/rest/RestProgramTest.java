package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Runs the rest program on a fixed port (its SSO client calls the program's own token server; system
 * property test.port, default 18080) against
 * the real PostgreSQL and Redis; requests go over HTTP as a browser or an app sends them.
 */
@SpringBootTest(classes = NsDesignApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = "server.port=${test.port:18080}")
public abstract class RestProgramTest {

    protected static final String BASE = "http://127.0.0.1:" + System.getProperty("test.port", "18080");
    /** MD5 of the seeded administrator's password Admin@123 */
    protected static final String ADMIN_PASSWORD = "0e7517141fb53f21ee439b355b5a1d0a";

    @Autowired
    protected JdbcTemplate jdbc;

    /** One browser: its cookies live as long as the client. */
    protected HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    protected HttpResponse<String> get(HttpClient client, String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    protected HttpResponse<String> post(HttpClient client, String path, String... params) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(BASE + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form(params))).build(), HttpResponse.BodyHandlers.ofString());
    }

    protected JSONObject json(HttpResponse<String> response) {
        return JSON.parseObject(response.body());
    }

    /** name, value, name, value ... as a url-encoded form */
    protected static String form(String... params) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return form.toString();
    }

    /** A text captcha: its uid and text */
    protected Map<String, Object> captcha(HttpClient client) throws Exception {
        return json(get(client, "/login/captchaText.action")).getJSONObject("data");
    }

    protected String appLogin(String username, String password) throws Exception {
        return json(post(browser(), "/login/rest/app/login", "username", username, "password", password)).getString("token");
    }

    protected static void assertFailure(JSONObject reply, String message) {
        assertEquals("FAILURE", reply.getString("status"), reply.toJSONString());
        assertTrue(reply.getString("message").contains(message), reply.toJSONString());
    }
}
