/*
 * Checks the image, business manager, app build, user information REST and operation log endpoints
 * against the running program, using helpers inherited from ApiAdminTest. Each test seeds rows by
 * SQL with 't-a2' ids and names, calls the endpoints, and then compares the replies or the
 * database rows. Where a test needs a common user, it switches the acting user by replacing token
 * with a fresh appLogin result and later logs back in as admin.
 */
package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import com.alibaba.fastjson.JSONObject;

/**
 * Jobs A24 (images), A25 (business managers), A26 (app builds), A27 (UIS API), A29 (operation log).
 */
class ApiServiceJobsTest extends ApiAdminTest {

    /**
     * This is the directory the uploaded image is checked against on disk.
     */
    @Value("${ImgConfig.saveDir}")
    String saveDir;

    @Test
    void imageJob() throws Exception {
        // The upload URL is built from the loopback address and the running port.
        assertEquals("http://127.0.0.1:" + port + "/img/", ok(read("/general/uploadUrl")));
        JSONObject image = one(upload("/general/uploadImg", "file", "t.png", "t-a2-image"));
        String name = image.getString("name");
        assertEquals("http://127.0.0.1:" + port + "/img/" + name, image.getString("url"));
        // served without a login too
        assertEquals("t-a2-image", get(browser(), "/img/" + name).body());
        // A name that climbs out of the directory with "../" is refused, and the reply must
        // contain the given fragment.
        refused(read("/general/deleteImg", "name", "../" + name), "有误");
        ok(read("/general/deleteImg", "name", name));
        // The file is gone from saveDir.
        assertFalse(new File(saveDir, name).exists());
    }

    @Test
    void bizManagerJob() throws Exception {
        addUser("t-a2-biz", 3);
        addUser("t-a2-u", 3);
        orgs();
        // The organisation tree is 总部 > 分部 > 组, with 旁 as a second child of 总部.
        jdbc.update("INSERT INTO sys_organization (f_id, f_name, f_pid, f_level, f_order) VALUES ('t-a2-o3', 't-a2-组', 't-a2-o2', 3, 1),"
                + " ('t-a2-o4', 't-a2-旁', 't-a2-o1', 2, 2)");
        jdbc.update("INSERT INTO sys_region (f_id, f_code, f_name, f_pcode, f_level) VALUES ('t-a2-r', 't-a2-43', 't-a2-湖南', '0', 1)");
        ok(send("/bizManager/add", "userids", "t-a2-biz,t-a2-u"));
        // Type 2 stores organisation ids and type 1 stores region codes.
        ok(send("/bizManager/updateManage", "userid", "t-a2-biz", "type", "2", "values", "t-a2-o2"));
        ok(send("/bizManager/updateManage", "userid", "t-a2-biz", "type", "1", "values", "t-a2-43"));
        assertEquals(List.of("t-a2-o2"), field(list(read("/bizManager/queryManage", "userid", "t-a2-biz", "type", "2")), "manageValue"));
        JSONObject manager = one(read("/bizManager/queryPage", "filterParam", "t-a2-biz", "page", "1", "size", "5")).getJSONArray("records").getJSONObject(0);
        // Both stored values come back resolved to their names.
        assertEquals("[\"t-a2-分部\"][\"t-a2-湖南\"]", manager.getString("orgNames") + manager.getString("regionNames"));
        // the managed organisation with its parents and children, not its siblings
        JSONObject root = list(read("/bizManager/queryOrgTree", "userid", "t-a2-biz")).getJSONObject(0);
        // The tree holds o1, its child o2 (the sibling o4 is left out) and o2's child o3.
        assertEquals("t-a2-o1[t-a2-o2][t-a2-o3]", root.getString("id") + field(root.getJSONArray("children"), "id")
                + field(root.getJSONArray("children").getJSONObject(0).getJSONArray("children"), "id"));
        ok(send("/bizManager/delete", "userids", "t-a2-biz"));
        // Removing the manager puts t-a2-biz back to catalog 3, while t-a2-u, still a manager,
        // keeps catalog 2.
        assertEquals(List.of("t-a2-biz:3", "t-a2-u:2"), strings("SELECT f_id || ':' || f_catalog FROM sys_user WHERE f_id" + MINE + " ORDER BY 1"));
        // The managed values went with the manager.
        assertEquals(0, list(read("/bizManager/queryManage", "userid", "t-a2-biz", "type", "2")).size());
    }

    @Test
    void appBuildJob() throws Exception {
        addUser("t-a2-u", 3);
        ok(send("/appBuild/saveOrUp", "name", "t-a2-构建", "status", "0"));
        ok(send("/appBuild/saveOrUp", "name", "t-a2-构建B", "status", "1", "creatorid", "t-a2-u"));
        String build = id("sys_app_build", "t-a2-构建");
        // Both builds match the name filter.
        assertEquals(2, one(read("/appBuild/queryPage", "filterParam", "t-a2-构建", "page", "1", "size", "5")).getIntValue("total"));
        // a common user sees only the requests made for him
        token = appLogin("t-a2-u", ADMIN_PASSWORD);
        // Only the build whose creatorid is t-a2-u is listed.
        assertEquals(List.of("t-a2-构建B"), field(one(read("/appBuild/queryPage", "page", "1", "size", "5")).getJSONArray("records"), "name"));
        token = appLogin("admin", ADMIN_PASSWORD);
        ok(send("/appBuild/audit", "id", build, "passed", "false", "auditOpinion", "t-a2-缺材料"));
        // The rejection is stored and read back as status|auditor|opinion.
        assertEquals("1|1|t-a2-缺材料", column("SELECT f_auditstatus || '|' || f_auditor || '|' || f_identifyinfo FROM sys_app_build WHERE f_id = ?", build));
        ok(send("/appBuild/delApply", "id", build));
        // Only the second build is left.
        assertEquals(List.of("t-a2-构建B"), strings("SELECT f_name FROM sys_app_build WHERE f_name" + MINE));
    }

    @Test
    void uisJob() throws Exception {
        addUser("t-a2-u", 3);
        orgs();
        // The seed forms the chain user > role > permission, role > system, role > menu, menu in
        // the system tied to function t-a2-f, and function > server route; the inserts without
        // column lists depend on each table's column order.
        for (String sql : new String[] {"sys_role (f_id, f_name, f_pid, f_type, f_sort, f_level) VALUES ('t-a2-role', 't-a2-角色', '0', 1, 1, 1)",
            "sys_permission (f_id, f_name) VALUES ('t-a2-perm', 't-a2-权限')", "sys_role_permission VALUES ('t-a2-rp', 't-a2-role', 't-a2-perm')",
            "sys_user_role VALUES ('t-a2-ur', 't-a2-u', 't-a2-role')", "sys_system_ns (f_id, f_name, f_key) VALUES ('t-a2-s', 't-a2-s', 't-a2-s')",
            "sys_role_application VALUES ('t-a2-rs', 't-a2-role', 't-a2-s', 1)", "sys_function (f_id, f_name) VALUES ('t-a2-f', 't-a2-f')",
            "sys_menu (f_id, f_name, f_systemid, f_group, f_functionid) VALUES ('t-a2-m', 't-a2-m', 't-a2-s', 0, 't-a2-f')",
            "sys_role_menu VALUES ('t-a2-rm', 't-a2-role', 't-a2-m')", "sys_function_server_routes VALUES ('t-a2-fr', 't-a2-f', 'r', 't-a2-route')"}) {
            jdbc.update("INSERT INTO " + sql);
        }
        // The admin token resolves to the account admin.
        assertEquals(List.of("admin"), field(list(send("/rest/user/getUserInfo", "token", token)), "accout"));
        assertEquals("[\"t-a2-角色\"]", list(send("/rest/user/getSimpleUserInfo", "token", token, "userId", "t-a2-u")).getJSONObject(0).getString("roleNames"));
        assertEquals(1, list(send("/rest/user/getUserList", "filterParam", "name_EQ_t-a2-u")).size());
        // a common user changes his own password only
        addUser("t-a2-biz", 3);
        token = appLogin("t-a2-u", ADMIN_PASSWORD);
        // The reply must carry the given refusal fragment.
        refused(send("/rest/user/modify", "id", "t-a2-biz", "password", "x"), "无权");
        token = appLogin("admin", ADMIN_PASSWORD);
        // The new password value is reused for the login at the end.
        ok(send("/rest/user/modify", "id", "t-a2-u", "password", "e14fcd72fc01736928c70c08a0328de5"));
        // An unknown user id is refused.
        refused(send("/rest/user/modify", "id", "t-a2-none", "password", "x"), "不存在");
        for (String path : new String[] {"/rest/org/getOrgTree", "/rest/org/getOrgInfo"}) {
            // Both organisation endpoints return o2 for parent o1.
            assertEquals(List.of("t-a2-o2"), field(list(send(path, "pid", "t-a2-o1")), "id"));
        }
        for (String path : new String[] {"/rest/role/queryTree", "/rest/role/list"}) {
            assertEquals(List.of("t-a2-role"), field(list(send(path, "filterParam", "name_EQ_t-a2-角色")), "id"));
        }
        assertEquals(List.of("t-a2-u"), field(list(send("/rest/role/users", "roleId", "t-a2-role")), "id"));
        // This endpoint takes the role ids in a JSON body.
        assertEquals(List.of("t-a2-权限"), field(list(sendJson("/rest/role/permissions", "{\"roleIds\":\"t-a2-role\"}")), "name"));
        // server routes: of the functions hitched to the menus of the systems the user's roles reach
        token = appLogin("t-a2-u", "e14fcd72fc01736928c70c08a0328de5");
        // The route is reached through the seeded chain.
        assertEquals(List.of("t-a2-route"), list(read("/rest/user/serverRoutes")));
    }

    private void orgs() {
        jdbc.update("INSERT INTO sys_organization (f_id, f_name, f_pid, f_level, f_order) VALUES ('t-a2-o1', 't-a2-总部', '0', 1, 1),"
                + " ('t-a2-o2', 't-a2-分部', 't-a2-o1', 2, 1)");
    }

    @Test
    void opLogJob() throws Exception {
        addUser("t-a2-adm", 1);
        token = appLogin("t-a2-adm", ADMIN_PASSWORD);
        ok(send("/sysStyle/saveOrUp", "name", "t-a2-log"));
        refused(send("/sysStyle/saveOrUp", "name", "t-a2-log"), "已存在");
        ok(send("/menu/sortUp", "flag", "1", "id", "t-a2-none")); // no @OpLog
        ok(send("/application/saveGroup", "name", "t-a2-log"));
        // Groups the log rows by name, type, system and IP. The theme group counts 2, so the
        // refused saveOrUp is logged too; sortUp leaves no row, and login rows are filtered out.
        assertEquals(List.of("新增或修改主题信息|update|sso|127.0.0.1:2", "新增或修改应用组|update|sso|127.0.0.1:1"), jdbc.queryForList(
                "SELECT f_name || '|' || f_optype || '|' || f_systemid || '|' || f_ip || ':' || count(*) FROM sys_oplog WHERE f_userid = 't-a2-adm'"
                + " AND f_optype <> 'login' GROUP BY f_name, f_optype, f_systemid, f_ip ORDER BY count(*) DESC", String.class));
    }
}
