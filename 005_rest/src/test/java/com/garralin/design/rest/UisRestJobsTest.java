/*
 * Runs the UIS query API against seeded data: it inserts roles, organisations, users, their links
 * and a permission with plain SQL, points the project's user-system address (digitalGD's usrc) at
 * a local HTTP server started by StubHostServer, and checks each /rest endpoint's answer against
 * those rows. The address is saved before the swap and restored, and the server stopped, in the
 * finally block, so later tests see the configured value. token, jdbc, post, only, assertOk and
 * assertFailure come from MgmtProgramTest.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.fastjson.JSONObject;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.stubhost.StubHostServer;
import com.sun.net.httpserver.HttpServer;

/**
 * Job R25: the UIS query API. User info comes from the third-party user system (the stand-in host;
 * its users 1 = admin, 1001 = zhangsan), relations from this program.
 */
class UisRestJobsTest extends MgmtProgramTest {

    /**
     * The project's settings bean injected from the program's context, so changing its usrc here
     * changes where the program asks for user info.
     */
    @Autowired
    private ProjectConfig.DigitalGD digitalGD;

    @Test
    void uisJob() throws Exception {
        // The role group t-m1-r0 (f_type 0, pid -1) holds the role t-m1-r1 (f_type 1); the
        // queryTree check below looks for this parent-child pair.
        jdbc.update("INSERT INTO sys_role (f_id, f_name, f_pid, f_level, f_type) VALUES ('t-m1-r0', 't-m1 group', '-1', 1, 0), ('t-m1-r1', 't-m1 role', 't-m1-r0', 2, 1)");
        jdbc.update("INSERT INTO sys_organization (f_id, f_name, f_pid, f_level, f_parents, f_allname, f_order) VALUES "
                + "('t-m1-o1', 't-m1 org', '0', 1, '', 't-m1 org', 1), ('t-m1-o2', 't-m1 sub', 't-m1-o1', 2, 't-m1-o1', 't-m1 org/t-m1 sub', 1)");
        // Only t-m1-u1 and t-m1-u2 get sys_user rows; 1001 has none, yet gets role and
        // organisation links below, so its details come from the external user system while its
        // relations come from these tables.
        jdbc.update("INSERT INTO sys_user (f_id, f_name, f_accout, f_status) VALUES ('t-m1-u1', 't-m1 u1', 't-m1u1', 1), ('t-m1-u2', 't-m1 u2', 't-m1u2', 1)");
        jdbc.update("INSERT INTO sys_user_role (f_id, f_userid, f_roleid) VALUES ('t-m1-ur1', '1001', 't-m1-r1'), ('t-m1-ur2', 't-m1-u1', 't-m1-r1')");
        jdbc.update("INSERT INTO sys_user_organization (f_id, f_userid, f_orgid) VALUES ('t-m1-uo1', '1001', 't-m1-o2'), ('t-m1-uo2', 't-m1-u1', 't-m1-o2')");
        jdbc.update("INSERT INTO sys_permission (f_id, f_name) VALUES ('t-m1-p1', 't-m1 perm')");
        jdbc.update("INSERT INTO sys_role_permission (f_id, f_roleid, f_permissionid) VALUES ('t-m1-rp1', 't-m1-r1', 't-m1-p1')");
        // The usrc URL is built from the port read back from the started server's address.
        HttpServer host = StubHostServer.start(0);
        String usrc = digitalGD.getDigitalUsrc();
        digitalGD.setDigitalUsrc("http://127.0.0.1:" + host.getAddress().getPort() + "/");
        try {
            // without userId the token names the user
            assertEquals("admin", only(post("/rest/user/getUserInfo", "token", token)).getString("accout"));
            // roleIds and orgNames come back as JSON array strings, here the one role and the
            // sub-organisation name linked to 1001.
            JSONObject zhangsan = only(post("/rest/user/getSimpleUserInfo", "token", token, "userId", "1001"));
            assertEquals("张三", zhangsan.getString("aname"));
            assertEquals("[\"t-m1-r1\"]", zhangsan.getString("roleIds"));
            assertEquals("[\"t-m1 sub\"]", zhangsan.getString("orgNames"));
            // Without a token the call is refused even when userId is given.
            assertFailure(post("/rest/user/getUserInfo", "userId", "1001"), "无效token");
            // t-m1-u1 has local rows only, and the user lookup reports it as missing.
            assertFailure(post("/rest/user/getUserInfo", "token", token, "userId", "t-m1-u1"), "此用户不存在");

            assertOk(post("/rest/user/modify", "id", "t-m1-u1", "password", "new"));
            // The password lands in sys_user_security under the user's id exactly as sent.
            assertEquals("new", jdbc.queryForObject("SELECT f_password FROM sys_user_security WHERE f_id = 't-m1-u1'", String.class));
            assertFailure(post("/rest/user/modify", "id", "t-m1-none", "password", "new"), "不存在");
            // a common user changes his own password only
            String u1 = appLogin("t-m1u1", "new");
            // With u1's token in the query the call acts as that user, so changing another user's
            // password fails with 无权.
            assertFailure(json(post(browser(), "/rest/user/modify?token=" + u1, "id", "t-m1-u2", "password", "x")), "无权");
            assertOk(json(post(browser(), "/rest/user/modify?token=" + u1, "id", "t-m1-u1", "password", "new")));
            // filterParam takes field_OP_value; accout_EQ_t-m1u1 matches the one account, and its
            // row lists the role names.
            JSONObject listed = only(post("/rest/user/getUserList", "filterParam", "accout_EQ_t-m1u1"));
            assertEquals("[\"t-m1 role\"]", listed.getString("roleNames"));

            // The children of t-m1-o1 are just t-m1-o2, and getOrgInfo gives its full path name.
            assertEquals("t-m1-o2", only(post("/rest/org/getOrgTree", "pid", "t-m1-o1")).getString("id"));
            assertEquals("t-m1 org/t-m1 sub", only(post("/rest/org/getOrgInfo", "pid", "t-m1-o1")).getString("allname"));

            // the tree holds every role group and the matching roles under them
            JSONObject group = post("/rest/role/queryTree", "filterParam", "name_LK_t-m1").getJSONArray("data").stream()
                    .map(o -> (JSONObject) o).filter(o -> o.getString("id").equals("t-m1-r0")).findFirst().get();
            // The group is picked out by id among the returned roots, since the tree holds every
            // role group; its first child must be the seeded role.
            assertEquals("t-m1-r1", group.getJSONArray("children").getJSONObject(0).getString("id"));
            assertEquals("t-m1-r1", only(post("/rest/role/list", "filterParam", "name_LK_t-m1")).getString("id"));
            // The one user returned is t-m1-u1, not 1001, which has a role link but no sys_user
            // row.
            assertEquals("t-m1-u1", only(post("/rest/role/users", "roleId", "t-m1-r1")).getString("id"));
            // This endpoint reads a JSON body rather than form fields, so the request is built by
            // hand; roleIds is sent as a plain string.
            JSONObject permissions = json(browser().send(request("/rest/role/permissions")
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString("{\"roleIds\":\"t-m1-r1\"}")).build(),
                    HttpResponse.BodyHandlers.ofString()));
            assertEquals("t-m1-p1", only(permissions).getString("id"));
        } finally {
            // Restores the address even when an assertion failed, before stopping the server.
            digitalGD.setDigitalUsrc(usrc);
            host.stop(0);
        }
    }
}
