/*
 * Base for management endpoint tests: before each test it inserts the catalog-1 user ADM and logs
 * it in, keeping the token, and after each test it runs the subclass's clean() and then drops that
 * user. fetch and send attach the token to every query or form. data, ids and ok assert code 200
 * and unwrap the reply. count and idOf read the database directly, so tests can check the rows the
 * endpoints wrote.
 */
package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.web.server.LocalServerPort;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Management endpoints called by the test's own administrator (catalog 1); clean() removes the rows.
 */
abstract class ApiMgmtTest extends ApiProgramTest {

    /**
     * The 't-a1-' prefix puts this user inside the LIKE patterns the subclasses' clean() methods
     * delete by.
     */
    protected static final String ADM = "t-a1-adm";
    protected static final String MINE = "name_LK_t-a1";
    protected final HttpClient client = browser();
    protected String token;
    @LocalServerPort
    protected int port;

    @BeforeEach
    void logIn() throws Exception {
        // The user is inserted before logging in because appLogin authenticates against the rows
        // addUser writes.
        addUser(ADM, 1);
        token = appLogin(ADM, ADMIN_PASSWORD);
    }

    @AfterEach
    void cleanUp() {
        // clean() runs first: dropUser removes only the user, security and limit rows, so links
        // such as ADM's role assignments are left to clean().
        clean();
        dropUser(ADM);
    }

    protected abstract void clean();

    protected JSONObject fetch(String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder(path).append("?token=").append(token);
        // params are name/value pairs, and an odd count throws at params[i + 1]. Only the values
        // are URL-encoded; for example, ("/x", "page", "2") gives "/x?token=T&page=2".
        for (int i = 0; i < params.length; i += 2) {
            query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return json(get(client, query.toString()));
    }

    protected JSONObject send(String path, String... params) throws Exception {
        // The two extra slots start as null and receive the token pair, so ["id", "5"] becomes
        // ["id", "5", "token", T].
        String[] all = java.util.Arrays.copyOf(params, params.length + 2);
        all[params.length] = "token";
        all[params.length + 1] = token;
        return json(post(client, path, all));
    }

    protected JSONArray data(String path, String... params) throws Exception {
        JSONObject reply = fetch(path, params);
        ok(reply);
        return reply.getJSONArray("data");
    }

    protected static JSONObject ok(JSONObject reply) {
        assertEquals(200, reply.getIntValue("code"), reply.toJSONString());
        return reply;
    }

    /** Refusals leave these handlers as exceptions. */
    protected static void refused(JSONObject reply) {
        assertNotEquals(200, reply.getIntValue("code"), reply.toJSONString());
    }

    protected static List<String> values(JSONArray items, String field) {
        // A null array, such as a node with no children key, gives an empty list.
        return items == null ? List.of() : items.stream().map(o -> ((JSONObject) o).getString(field)).collect(Collectors.toList());
    }

    protected List<String> ids(String path, String... params) throws Exception {
        return values(data(path, params), "id");
    }

    protected int count(String from, Object... args) {
        // from carries the table and any WHERE clause, and args bind its ? placeholders.
        return jdbc.queryForObject("SELECT count(*) FROM " + from, Integer.class, args);
    }

    protected String idOf(String table, String name) {
        // queryForObject throws unless exactly one row matches, so names must be unique.
        return jdbc.queryForObject("SELECT f_id FROM " + table + " WHERE f_name = ?", String.class, name);
    }
}
