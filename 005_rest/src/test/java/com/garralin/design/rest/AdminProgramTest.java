/*
 * Base class for REST tests that call a running server as the administrator, passing a token
 * parameter. The token is obtained on the first test and kept in a static field. Each test records
 * a start time; afterwards, link rows tied to "t-%" entities are deleted first, then the "t-%"
 * entities themselves, then user '1''s op-log rows written since that start. The helpers send GET
 * queries or POST forms with the token appended, and unwrap the data of a reply whose status is
 * "OK".
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Management endpoints called as the seeded administrator (token parameter). What the tests create
 * is named "t-..." (systems and applications also keyed "t-..."); it is removed after each test
 * with its links, images and the op-log rows written meanwhile.
 */
abstract class AdminProgramTest extends RestProgramTest {

    /**
     * A subquery suffix appended after a permission-id column to select the links of test
     * permissions.
     */
    private static final String P = " IN (SELECT f_id FROM sys_permission WHERE f_name LIKE 't-%')";
    /**
     * These run before the TABLES deletes because their subqueries find the test entities by name.
     * Deleting the entities first would leave those links behind. f_permisionid is kept as spelled
     * in the table.
     */
    private static final String[] CLEANUP = {"DELETE FROM sys_user_role WHERE f_id = 't-ur'",
        "DELETE FROM sys_user WHERE f_id = 't-u'", "DELETE FROM sys_user_security WHERE f_id = 't-u'",
        "DELETE FROM sys_role_permission WHERE f_roleid IN (SELECT f_id FROM sys_role WHERE f_name LIKE 't-%') OR f_permissionid" + P,
        "DELETE FROM sys_permission_menu WHERE f_permissionid" + P, "DELETE FROM sys_permission_system WHERE f_permissionid" + P,
        "DELETE FROM sys_permission_group WHERE f_permissionid" + P, "DELETE FROM sys_permission_menu_subfunction WHERE f_permisionid" + P,
        "DELETE FROM sys_application_group WHERE f_appid IN (SELECT f_id FROM sys_application WHERE f_name LIKE 't-%')",
        "DELETE FROM sys_image WHERE f_objectid IN (SELECT f_id FROM sys_application WHERE f_name LIKE 't-%'"
            + " UNION SELECT f_id FROM sys_system_ns WHERE f_name LIKE 't-%')"};
    /**
     * Each of these tables is cleared by f_name LIKE 't-%'.
     */
    private static final String[] TABLES = {"sys_role", "sys_permission", "sys_sub_function", "sys_sub_function_group",
        "sys_function", "sys_application", "sys_menu", "sys_system_ns", "sys_group", "sys_ns_system_style"};

    /**
     * Static, so it is shared by every instance and subclass. Only the first test logs in, and
     * later tests reuse the token.
     */
    protected static String token;
    private final HttpClient client = browser();
    /**
     * Reset before each test and used as the lower bound when removing that test's op-log rows.
     */
    private Timestamp start;

    @BeforeEach
    void adminLogin() throws Exception {
        // Backdated by 1000 ms: a test starting at time t removes op-log rows stamped from t minus
        // one second onwards.
        start = new Timestamp(System.currentTimeMillis() - 1000);
        if (token == null) {
            token = appLogin("admin", ADMIN_PASSWORD);
        }
    }

    @AfterEach
    void removeTestRows() {
        for (String sql : CLEANUP) {
            jdbc.update(sql);
        }
        for (String table : TABLES) {
            jdbc.update("DELETE FROM " + table + " WHERE f_name LIKE 't-%'");
        }
        // Only rows of user '1' are removed, the user id the op-log test sees on the
        // administrator's calls.
        jdbc.update("DELETE FROM sys_oplog WHERE f_createtime >= ? AND f_userid = '1'", start);
    }

    /** GET path?params&token */
    protected JSONObject read(String path, String... params) throws Exception {
        return JSON.parseObject(client.send(HttpRequest.newBuilder(URI.create(BASE + path + "?" + withToken(params))).build(),
                HttpResponse.BodyHandlers.ofString()).body());
    }

    /** POST path with the params and the token as a form */
    protected JSONObject send(String path, String... params) throws Exception {
        return json(client.send(HttpRequest.newBuilder(URI.create(BASE + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(withToken(params))).build(), HttpResponse.BodyHandlers.ofString()));
    }

    /** The reply's data, after checking it succeeded */
    protected static Object ok(JSONObject reply) {
        // The whole reply is the failure message, so a failed check shows what the server sent.
        assertEquals("OK", reply.getString("status"), reply.toJSONString());
        return reply.get("data");
    }

    protected static JSONArray list(JSONObject reply) {
        return (JSONArray) ok(reply);
    }

    protected static JSONObject one(JSONObject reply) {
        return (JSONObject) ok(reply);
    }

    /** The entry of the list with this id */
    protected static JSONObject byId(JSONArray list, String id) {
        // If no entry has the id, get() throws NoSuchElementException and the test fails.
        return list.stream().map(JSONObject.class::cast).filter(o -> id.equals(o.getString("id"))).findFirst().get();
    }

    /** SELECT count(*) FROM from */
    protected int count(String from, Object... args) {
        // from may carry a WHERE clause, and args bind its placeholders.
        return jdbc.queryForObject("SELECT count(*) FROM " + from, Integer.class, args);
    }

    protected String column(String sql, Object... args) {
        // Spring's queryForObject throws unless the query yields exactly one row.
        return jdbc.queryForObject(sql, String.class, args);
    }

    private static String withToken(String... params) {
        // With parameters the form is followed by "&token=…"; with none, the string is just
        // "token=…".
        return form(params) + (params.length > 0 ? "&" : "") + "token=" + token;
    }
}
