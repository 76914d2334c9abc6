package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.web.server.LocalServerPort;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Management endpoints called with a token parameter. What a test makes is named, keyed or id'd
 * "t-a2-..."; it goes after each test with its links, images, users and op-log rows.
 */
abstract class ApiAdminTest extends ApiProgramTest {

    /**
     * Shared SQL suffix; the trailing % makes it match every value that begins with t-a2-.
     */
    static final String MINE = " LIKE 't-a2-%'";
    /**
     * Link and image rows found through the test's own rows; they run before the BY_NAME deletes
     * because their subqueries look up sys_application and sys_system_ns by name and would find
     * nothing once those rows are gone.
     */
    private static final String[] CLEANUP = {
        "sys_application_group WHERE f_appid IN (SELECT f_id FROM sys_application WHERE f_name" + MINE + ")",
        "sys_image WHERE f_objectid IN (SELECT f_id FROM sys_application WHERE f_name" + MINE
            + " UNION SELECT f_id FROM sys_system_ns WHERE f_name" + MINE + ")",
        "sys_function_server_routes WHERE f_routekey" + MINE, "sys_user_application WHERE f_userid" + MINE,
        "sys_biz_manager_range WHERE f_userid" + MINE};
    /**
     * Tables whose test rows are recognised by f_name.
     */
    private static final String[] BY_NAME = {"sys_function", "sys_application", "sys_menu", "sys_system_ns", "sys_group",
        "sys_ns_system_style", "sys_app_build"};
    /**
     * Tables whose test rows are recognised by f_id, so tests inserting into them must use t-a2-
     * ids.
     */
    private static final String[] BY_ID = {"sys_role", "sys_user_role", "sys_role_menu", "sys_role_permission", "sys_permission",
        "sys_permission_function", "sys_permission_system", "sys_permission_application", "sys_role_application",
        "sys_organization", "sys_region"};

    @LocalServerPort
    int port;
    String token;
    private final HttpClient client = browser();
    private Timestamp start;

    @BeforeEach
    void adminLogin() throws Exception {
        // Taken a second early so op-log rows stamped right at login still satisfy f_createtime >=
        // start in the cleanup.
        start = new Timestamp(System.currentTimeMillis() - 1000);
        token = appLogin("admin", ADMIN_PASSWORD);
    }

    @AfterEach
    void removeTestRows() {
        for (String from : CLEANUP) {
            jdbc.update("DELETE FROM " + from);
        }
        for (String table : BY_NAME) {
            jdbc.update("DELETE FROM " + table + " WHERE f_name" + MINE);
        }
        for (String table : BY_ID) {
            jdbc.update("DELETE FROM " + table + " WHERE f_id" + MINE);
        }
        for (String user : new String[] {"t-a2-biz", "t-a2-u", "t-a2-adm"}) {
            dropUser(user);
        }
        // Only op-log rows since this test began and written by the admin (user id 1) or a test
        // user, so older rows and other users' rows stay.
        jdbc.update("DELETE FROM sys_oplog WHERE f_createtime >= ? AND (f_userid = '1' OR f_userid" + MINE + ")", start);
    }

    JSONObject read(String path, String... params) throws Exception {
        // GET with the token and the name/value pairs as the query string.
        return json(get(client, path + "?" + query(params)));
    }

    JSONObject send(String path, String... params) throws Exception {
        // Form post: the pairs, token included, go in the body rather than the URL.
        return call(path, "application/x-www-form-urlencoded", query(params).getBytes(StandardCharsets.UTF_8));
    }

    JSONObject sendJson(String path, String body) throws Exception {
        // A JSON body cannot carry the token, so it rides on the query string.
        return call(path + "?token=" + token, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /** POST as multipart: the file (field, name, content), then name, value ... as text fields */
    JSONObject upload(String path, String field, String file, String content, String... params) throws Exception {
        // Parts are split by the fixed boundary t-b; the file part comes first and its content is
        // written as UTF-8 text.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--t-b\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file + "\"\r\n\r\n" + content)
                .getBytes(StandardCharsets.UTF_8));
        // Params are read in pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
        // name.
        for (int i = 0; i < params.length; i += 2) {
            body.write(("\r\n--t-b\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1])
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary with trailing -- ends the body.
        body.write("\r\n--t-b--\r\n".getBytes(StandardCharsets.UTF_8));
        return call(path + "?token=" + token, "multipart/form-data; boundary=t-b", body.toByteArray());
    }

    private JSONObject call(String path, String type, byte[] body) throws Exception {
        return json(client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).header("Content-Type", type)
                .POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString()));
    }

    private String query(String... params) {
        StringBuilder form = new StringBuilder("token=" + token);
        for (int i = 0; i < params.length; i += 2) {
            // Values are URL-encoded as UTF-8 but names are appended as they are, so names must
            // not contain & or =; for example ("params", "name_LIKE_t-a2-") adds
            // &params=name_LIKE_t-a2- unchanged.
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return form.toString();
    }

    static Object ok(JSONObject reply) {
        // Fails with the whole reply as the message when status is not OK, then returns data for
        // the caller to cast.
        assertEquals("OK", reply.getString("status"), reply.toJSONString());
        return reply.get("data");
    }

    static JSONArray list(JSONObject reply) {
        return (JSONArray) ok(reply);
    }

    static JSONObject one(JSONObject reply) {
        return (JSONObject) ok(reply);
    }

    static void refused(JSONObject reply, String text) {
        // A refusal needs status FAILURE and a message containing the given fragment.
        assertEquals("FAILURE", reply.getString("status"), reply.toJSONString());
        assertTrue(reply.getString("message").contains(text), reply.toJSONString());
    }

    static JSONObject byId(JSONArray list, String id) {
        // Returns null when no element has that id, so a call chained on the result fails with
        // NullPointerException.
        return list.stream().map(JSONObject.class::cast).filter(o -> id.equals(o.getString("id"))).findFirst().orElse(null);
    }

    static List<String> field(JSONArray list, String field) {
        return list.stream().map(o -> ((JSONObject) o).getString(field)).collect(Collectors.toList());
    }

    List<String> strings(String sql, Object... args) {
        return jdbc.queryForList(sql, String.class, args);
    }

    String column(String sql, Object... args) {
        return jdbc.queryForObject(sql, String.class, args);
    }

    String id(String table, String name) {
        // queryForObject needs exactly one row, so the name must be unique in the table at that
        // moment.
        return column("SELECT f_id FROM " + table + " WHERE f_name = ?", name);
    }
}
