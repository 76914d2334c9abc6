package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.jdbc.core.JdbcTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Runs the api program on a fixed port (its SSO client calls the program's own token server; system
 * property test.api.port, default 18180) against the real PostgreSQL and Redis, over HTTP.
 */
@SpringBootTest(classes = NsDesignApiApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = "server.port=${test.api.port:18180}")
public abstract class ApiProgramTest {

    /** MD5 of the seeded administrator's password Admin@123 */
    protected static final String ADMIN_PASSWORD = "0e7517141fb53f21ee439b355b5a1d0a";

    @Autowired
    protected JdbcTemplate jdbc;

    @LocalServerPort
    private int port;

    /** One browser: its cookies live as long as the client. */
    protected HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NEVER).build();
    }

    protected HttpResponse<String> get(HttpClient client, String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** name, value, name, value ... posted as a url-encoded form */
    protected HttpResponse<String> post(HttpClient client, String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString());
    }

    protected JSONObject json(HttpResponse<String> response) {
        return JSON.parseObject(response.body());
    }

    protected String appLogin(String username, String password) throws Exception {
        JSONObject reply = json(post(browser(), "/login/rest/app/login", "username", username, "password", password));
        assertEquals("OK", reply.getString("status"), reply.toJSONString());
        return reply.getString("token");
    }

    /** A user of the given catalog with the administrator's password; removed by dropUser. */
    protected void addUser(String id, int catalog) {
        jdbc.update("INSERT INTO sys_user (f_id, f_name, f_accout, f_aname, f_status, f_catalog) VALUES (?, ?, ?, ?, 1, ?)", id, id, id, id, catalog);
        jdbc.update("INSERT INTO sys_user_security (f_id, f_password, f_lock) VALUES (?, ?, 0)", id, ADMIN_PASSWORD);
    }

    protected void dropUser(String id) {
        jdbc.update("DELETE FROM sys_user WHERE f_id = ?", id);
        jdbc.update("DELETE FROM sys_user_security WHERE f_id = ?", id);
        jdbc.update("DELETE FROM sys_user_limit WHERE f_userid = ?", id);
    }
}
