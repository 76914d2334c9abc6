/*
 * Checks rules the catalogue endpoints keep beyond the job tests: a user added with catalog 2 sees
 * only what they made, a function delete renumbers only its own application, and menu trees and
 * system menu URLs are built from roles, permissions and the application address. Each test sets
 * up rows through the API and SQL, switches tokens between admin and test users, and compares
 * endpoint lists with fixed expectations.
 */
package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Rules of the catalogue jobs: what a business administrator sees, sort order after a delete,
 * function menu trees, system menu addresses.
 */
class ApiCatalogueRulesTest extends ApiAdminTest {

    @Test
    void businessAdministratorSeesOnlyTheirOwn() throws Exception {
        // Made by admin, so the business user must not see it.
        ok(send("/application/saveOrUp", "name", "t-a2-admin-app", "appId", "t-a2-admin-app"));
        addUser("t-a2-biz", 2);
        token = appLogin("t-a2-biz", ADMIN_PASSWORD);
        ok(send("/application/saveGroup", "name", "t-a2-biz-group"));
        ok(send("/application/saveOrUp", "name", "t-a2-biz-app", "appId", "t-a2-biz-app", "groupId", id("sys_group", "t-a2-biz-group")));
        jdbc.update("INSERT INTO sys_ns_system_style (f_id, f_name) VALUES ('t-a2-style', 't-a2-style')");
        ok(send("/system/saveOrUp", "name", "t-a2-biz-sys", "key", "t-a2-biz-sys", "styleId", "t-a2-style"));
        // Only the business user's own application, group and system come back, not the admin's
        // application.
        assertEquals(List.of("t-a2-biz-app"), field(list(read("/application/queryList")), "appId"));
        assertEquals(List.of("t-a2-biz-group"), field(list(read("/application/appGroups")), "name"));
        refused(read("/application/appGroupsOnlyAdmin"), "无访问权限");
        assertEquals(List.of("t-a2-biz-sys"), field(list(read("/system/queryList")), "key"));
        // gone applications leave nothing to do
        ok(send("/application/delete", "id", "t-a2-none"));
        // Three rows, one for each of the group, application and system the user made, as
        // apptype:type pairs sorted as text; deleting an unknown application changes none of them.
        assertEquals(List.of("1:2", "2:1", "2:2"), strings("SELECT f_apptype || ':' || f_type FROM sys_user_application"
                + " WHERE f_userid = 't-a2-biz' ORDER BY 1"));
    }

    @Test
    void deleteClosesTheGapInItsOwnApplication() throws Exception {
        // Two applications with three top-level functions each, sorts 1 to 3.
        for (String name : new String[] {"t-a2-A", "t-a2-B"}) {
            ok(send("/application/saveOrUp", "name", name, "appId", name));
            for (int i = 1; i <= 3; i++) {
                ok(send("/function/saveOrUp", "name", name + i, "pid", "1", "appId", id("sys_application", name)));
            }
        }
        String a = id("sys_application", "t-a2-A");
        // Deleting A1 at sort 1 moves A2 and A3 to 1 and 2, while B1 to B3 keep 1 to 3.
        ok(send("/function/delete", "id", id("sys_function", "t-a2-A1"), "sort", "1", "pid", "1", "appId", a));
        assertEquals("t-a2-A2:1,t-a2-A3:2,t-a2-B1:1,t-a2-B2:2,t-a2-B3:3", column("SELECT string_agg(f_name || ':' || f_sort, ','"
                + " ORDER BY f_name) FROM sys_function WHERE f_name" + MINE));
    }

    @Test
    void functionMenusAndSystemMenuAddresses() throws Exception {
        addUser("t-a2-u", 2);
        // This URL later prefixes the relative function URLs in system menus.
        ok(send("/application/saveOrUp", "name", "t-a2-OA", "appId", "t-a2-oa", "url", "http://127.0.0.1:9/oa"));
        // no urlType: free of login; through a permission of the user's role; a child given to the role
        String[][] functions = {{"t-a2-free", "1", "1"}, {"t-a2-perm", "1", "0"}, {"t-a2-p", "1", "0"}, {"t-a2-c", "t-a2-p", "0"}};
        // Columns are id, parent id and f_nologin; t-a2-c sits under t-a2-p.
        for (String[] f : functions) {
            jdbc.update("INSERT INTO sys_function (f_id, f_name, f_key, f_pid, f_appid, f_url, f_nologin, f_sort) VALUES (?, ?, ?, ?, ?, ?, ?, 1)",
                    f[0], f[0], f[0], f[1], id("sys_application", "t-a2-OA"), "/" + f[0], Integer.valueOf(f[2]));
        }
        // t-a2-u gets t-a2-role, which holds menu t-a2-c directly and function t-a2-perm through
        // permission t-a2-pm; system t-a2-s has state 1.
        for (String sql : new String[] {"sys_user_role VALUES ('t-a2-ur', 't-a2-u', 't-a2-role')", "sys_role_menu VALUES ('t-a2-rm', 't-a2-role', 't-a2-c')",
            "sys_role_permission VALUES ('t-a2-rp', 't-a2-role', 't-a2-pm')", "sys_permission_function VALUES ('t-a2-pf', 't-a2-pm', 't-a2-perm')",
            "sys_system_ns (f_id, f_name, f_key, f_state) VALUES ('t-a2-s', 't-a2-s', 't-a2-s', 1)"}) {
            jdbc.update("INSERT INTO " + sql);
        }
        // Admin token kept to switch back for the hitching steps.
        String admin = token;
        token = appLogin("t-a2-u", ADMIN_PASSWORD);
        // systemId carries the application's appId here.
        JSONArray tree = list(read("/function/queryAppMenuTree", "systemId", "t-a2-oa"));
        // Sorted first because the top-level order is not asserted.
        assertEquals("[t-a2-free, t-a2-p, t-a2-perm]", field(tree, "routename").stream().sorted().collect(Collectors.toList()).toString());
        JSONObject parent = byId(tree, "t-a2-p");
        JSONObject child = parent.getJSONArray("children").getJSONObject(0);
        // p is not a leaf, has link 1, and its child c is at level 2.
        assertEquals("0|1|t-a2-c|2", parent.getString("isLeaf") + "|" + parent.getString("link") + "|" + child.getString("routename") + "|" + child.getString("level"));

        // system menus: relative addresses follow their application's
        token = admin;
        String[] hitched = {"t-a2-free", "t-a2-perm"};
        // Menus t-a2-m0 and t-a2-m1 at sorts 0 and 1, hitched to free and perm.
        for (int i = 0; i < hitched.length; i++) {
            jdbc.update("INSERT INTO sys_menu (f_id, f_name, f_key, f_pid, f_systemid, f_sort, f_group) VALUES (?, ?, ?, '1', 't-a2-s', ?, 0)",
                    "t-a2-m" + i, "t-a2-m" + i, "k" + i, i);
            ok(send("/function/hitchFunction", "menuId", "t-a2-m" + i, "functionId", hitched[i], "noLogin", "1"));
        }
        // Relative /t-a2-free becomes the application URL followed by that path.
        assertEquals(List.of("http://127.0.0.1:9/oa/t-a2-free", "http://127.0.0.1:9/oa/t-a2-perm"),
                field(one(read("/system/query", "key", "t-a2-s")).getJSONArray("menu"), "url"));
    }
}
