/*
 * Drives the catalogue endpoints end to end as admin: each test creates rows through the API,
 * checks them through list, query and tree endpoints and direct SQL, then deletes them through the
 * API, with the base class cleanup catching whatever remains. Some menus, functions and link rows
 * are inserted with SQL to set up states that the API steps then act on. The tests share nothing
 * but the database and the token set before each one.
 */
package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Jobs A19 (applications), A20 (functions), A21 (systems), A22 (menus) and A23 (themes).
 */
class ApiCatalogueJobsTest extends ApiAdminTest {

    @Test
    void applicationJob() throws Exception {
        ok(send("/application/saveGroup", "name", "t-a2-办公"));
        String group = id("sys_group", "t-a2-办公");
        ok(send("/application/saveOrUp", "name", "t-a2-OA", "appId", "t-a2-oa", "groupId", group));
        // The upload creates the application together with an image row; this one has no group.
        ok(upload("/application/saveOrUp", "file", "a.png", "t-a2-png", "name", "t-a2-邮件", "appId", "t-a2-mail"));
        // The same name with a new appId is refused.
        refused(send("/application/saveOrUp", "name", "t-a2-OA", "appId", "t-a2-x"), "已存在");
        String oa = id("sys_application", "t-a2-OA");
        String mail = id("sys_application", "t-a2-邮件");
        // Both queries report total 2 whether or not page and size are given; size 1 limits the
        // records, not the total.
        assertEquals(2, one(read("/application/query", "params", "name_LIKE_t-a2-", "page", "1", "size", "1")).getIntValue("total"));
        assertEquals(2, one(read("/application/query", "params", "name_LIKE_t-a2-")).getIntValue("total"));
        // Links role t-a2-role to OA with 2 in the last column; queryList with that roleId then
        // leaves OA out and returns only the mail application.
        jdbc.update("INSERT INTO sys_role_application VALUES ('t-a2-ra', 't-a2-role', ?, 2)", oa);
        assertEquals(List.of("t-a2-mail"), field(list(read("/application/queryList", "filterParam", "name_LIKE_t-a2-", "roleId", "t-a2-role")), "appId"));
        // Both group endpoints show the group holding only OA, since mail was saved without a
        // group.
        for (String path : new String[] {"/application/appGroups", "/application/appGroupsOnlyAdmin"}) {
            assertEquals(List.of("t-a2-OA"), field(byId(list(read(path)), group).getJSONArray("applications"), "name"));
        }
        // A group still holding an application cannot be deleted; once the applications are gone
        // it can.
        refused(send("/application/deleteGroup", "groupId", group), "不能删除");
        ok(send("/application/delete", "ids", oa + "," + mail));
        ok(send("/application/deleteGroup", "groupId", group));
        // Three counts joined as text, so "000" means the group link, the mail image and the group
        // itself are all gone.
        assertEquals("000", column("SELECT count(*) FROM sys_application_group WHERE f_appid = ?", oa)
                + column("SELECT count(*) FROM sys_image WHERE f_objectid = ?", mail) + column("SELECT count(*) FROM sys_group WHERE f_id = ?", group));
    }

    @Test
    void functionJob() throws Exception {
        ok(send("/application/saveGroup", "name", "t-a2-组"));
        String group = id("sys_group", "t-a2-组");
        ok(send("/application/saveOrUp", "name", "t-a2-OA", "appId", "t-a2-oa", "groupId", group));
        String oa = id("sys_application", "t-a2-OA");
        for (String name : new String[] {"t-a2-f1", "t-a2-f2"}) {
            // pid 1 puts both functions at the top level of the application.
            ok(send("/function/saveOrUp", "name", name, "key", name, "pid", "1", "appId", oa, "url", "/" + name, "urlType", "1"));
        }
        String f1 = id("sys_function", "t-a2-f1");
        String f2 = id("sys_function", "t-a2-f2");
        // f1a under f1 and f1aa under f1a make a three-level branch.
        ok(send("/function/saveOrUp", "name", "t-a2-f1a", "key", "t-a2-f1a", "pid", f1, "appId", oa));
        ok(send("/function/saveOrUp", "name", "t-a2-f1aa", "key", "t-a2-f1aa", "pid", id("sys_function", "t-a2-f1a"), "appId", oa));
        // Total 4 counts every t-a2-f function across all levels.
        assertEquals(4, one(read("/function/query", "params", "name_LIKE_t-a2-f")).getIntValue("total"));
        // After flag 1 on f2 the top-level order by f_sort is f2 then f1.
        ok(send("/function/upSort", "id", f2, "pid", "1", "appId", oa, "flag", "1"));
        assertEquals(List.of("t-a2-f2", "t-a2-f1"), strings("SELECT f_name FROM sys_function WHERE f_appid = ? AND f_pid = '1' ORDER BY f_sort", oa));
        JSONObject tree = one(read("/function/queryTree", "params", "appId_EQ_" + oa, "page", "1", "size", "5"));
        // Record 1 is f1 after the move, and its children hold only f1a, so the tree is nested
        // rather than flat.
        assertEquals(List.of("t-a2-f1a"), field(tree.getJSONArray("records").getJSONObject(1).getJSONArray("children"), "name"));
        // Without page and size the same records come back.
        assertEquals(tree.getJSONArray("records"), one(read("/function/queryTree", "params", "appId_EQ_" + oa)).getJSONArray("records"));
        // The function tree lists applications per group; OA, the group's only application, has
        // the two top-level functions as children.
        assertEquals(2, byId(list(read("/function/queryFunctionTree")), group).getJSONArray("applications").getJSONObject(0).getJSONArray("children").size());

        // Menu inserted directly so a function can be hitched to it.
        jdbc.update("INSERT INTO sys_menu (f_id, f_name, f_key, f_pid, f_systemid, f_level, f_sort) VALUES ('t-a2-m', 't-a2-m', 't-a2-m', '1', 't-a2-s', 1, 1)");
        ok(send("/function/hitchFunction", "menuId", "t-a2-m", "functionId", f2));
        // After hitching, f_type reads 2 and f_functionid is f2; || is string concatenation in
        // PostgreSQL.
        assertEquals("2|" + f2, column("SELECT f_type || '|' || f_functionid FROM sys_menu WHERE f_id = 't-a2-m'"));
        // A hitched function cannot be deleted.
        refused(send("/function/delete", "id", f2, "sort", "1", "pid", "1", "appId", oa), "挂接");

        // A route is saved, listed by function, deleted by its id, and the list is empty again.
        ok(send("/function/saveServerRoutes", "functionid", f2, "routekey", "t-a2-route"));
        JSONObject route = list(read("/function/listServerRoutes", "functionId", f2)).getJSONObject(0);
        assertEquals("t-a2-route", route.getString("routekey"));
        ok(send("/function/deleteServerRoutes", "ids", route.getString("id")));
        assertEquals(0, list(read("/function/listServerRoutes", "functionId", f2)).size());

        // An empty functionId unhitches: f_type goes back to 0 and f_functionid is an empty
        // string, since a NULL would make the whole concatenation NULL.
        ok(send("/function/hitchFunction", "menuId", "t-a2-m", "functionId", ""));
        assertEquals("0|", column("SELECT f_type || '|' || f_functionid FROM sys_menu WHERE f_id = 't-a2-m'"));
        ok(send("/function/delete", "id", f2, "sort", "1", "pid", "1", "appId", oa));
        // Deleting f2 at sort 1 moves f1 from sort 2 down to sort 1.
        assertEquals(List.of("t-a2-f1:1"), strings("SELECT f_name || ':' || f_sort FROM sys_function WHERE f_appid = ? AND f_pid = '1'", oa));
        // a function goes with all its descendants, and a link further down stops it
        ok(send("/function/hitchFunction", "menuId", "t-a2-m", "functionId", id("sys_function", "t-a2-f1aa")));
        refused(send("/function/delete", "id", f1, "sort", "1", "pid", "1", "appId", oa), "挂接");
        ok(send("/function/hitchFunction", "menuId", "t-a2-m", "functionId", ""));
        ok(send("/function/delete", "id", f1, "sort", "1", "pid", "1", "appId", oa));
        // Deleting f1 also removed f1a and f1aa, leaving OA with no functions.
        assertEquals("0", column("SELECT count(*) FROM sys_function WHERE f_appid = ?", oa));
    }

    @Test
    void systemJob() throws Exception {
        // The style the system points to; queryBaseByKey later returns its name.
        jdbc.update("INSERT INTO sys_ns_system_style (f_id, f_name) VALUES ('t-a2-style', 't-a2-style')");
        // The logofile part is stored as an image of the system, which the delete at the end
        // removes.
        ok(upload("/system/saveOrUp", "logofile", "l.png", "logo", "name", "t-a2-门户", "key", "t-a2-portal", "styleId", "t-a2-style", "state", "1"));
        // A key already in use is refused even under another name.
        refused(send("/system/saveOrUp", "name", "t-a2-x", "key", "t-a2-portal", "styleId", "t-a2-style"), "已存在");
        String sys = id("sys_system_ns", "t-a2-门户");
        ok(send("/system/saveGroup", "name", "t-a2-业务"));
        String group = id("sys_group", "t-a2-业务");
        // Passing the id updates the existing system, here to place it in the group.
        ok(send("/system/saveOrUp", "id", sys, "name", "t-a2-门户", "key", "t-a2-portal", "styleId", "t-a2-style", "groupId", group));
        assertEquals(List.of("t-a2-portal"), field(byId(list(read("/system/systemGroups")), group).getJSONArray("systems"), "key"));
        refused(send("/system/deleteGroup", "groupId", group), "不能删除");

        assertEquals("t-a2-style", one(read("/system/queryBaseByKey", "key", "t-a2-portal")).getJSONObject("systemStyle").getString("name"));
        // A function with an absolute URL, hitched below to a menu of the system.
        jdbc.update("INSERT INTO sys_function (f_id, f_name, f_url, f_nologin) VALUES ('t-a2-f', 't-a2-f', 'http://127.0.0.1:9/x', 1)");
        jdbc.update("INSERT INTO sys_menu (f_id, f_name, f_pid, f_systemid, f_level, f_sort, f_group, f_functionid) VALUES ('t-a2-sm', 't-a2-sm', '1', ?, 1, 1, 0, 't-a2-f')", sys);
        // relative addresses whose application is gone stay as they are
        jdbc.update("INSERT INTO sys_function (f_id, f_name, f_url, f_appid, f_nologin) VALUES ('t-a2-g1', 't-a2-g1', '/g1', 't-a2-gone', 1), ('t-a2-g2', 't-a2-g2', '/g2', 't-a2-gone', 1)");
        jdbc.update("INSERT INTO sys_menu (f_id, f_name, f_pid, f_systemid, f_level, f_sort, f_group, f_functionid) VALUES ('t-a2-sm1', 't-a2-sm1', '1', ?, 1, 2, 0, 't-a2-g1'),"
                + " ('t-a2-sm2', 't-a2-sm2', '1', ?, 1, 3, 0, 't-a2-g2')", sys, sys);
        // Menus come back in f_sort order 1, 2, 3, each with its function's URL.
        assertEquals(List.of("http://127.0.0.1:9/x", "/g1", "/g2"), field(one(read("/system/query", "key", "t-a2-portal")).getJSONArray("menu"), "url"));
        // The system is linked to permission t-a2-perm and roles t-a2-role and t-a2-role2, so the
        // NotIn lists for those ids drop it.
        jdbc.update("INSERT INTO sys_permission_system VALUES ('t-a2-ps', 't-a2-perm', ?)", sys);
        jdbc.update("INSERT INTO sys_role_application VALUES ('t-a2-rs', 't-a2-role', ?, 1), ('t-a2-rs2', 't-a2-role2', ?, 1)", sys, sys);
        assertTrue(field(list(read("/system/queryList")), "key").contains("t-a2-portal"));
        assertTrue(!field(list(read("/system/queryListNotInPermission", "permissonId", "t-a2-perm")), "key").contains("t-a2-portal"));
        assertTrue(!field(list(read("/system/queryListNotInRole", "roleId", "t-a2-role")), "key").contains("t-a2-portal"));
        // t-a2-u holds both roles, each linked to the system, yet the system is listed once.
        jdbc.update("INSERT INTO sys_user_role VALUES ('t-a2-ur', 't-a2-u', 't-a2-role'), ('t-a2-ur2', 't-a2-u', 't-a2-role2')");
        assertEquals(List.of("t-a2-portal"), field(list(read("/system/queryListByUser", "userId", "t-a2-u")), "key"));
        // another user's list is for administrators only
        addUser("t-a2-u", 3);
        // Swapping the token field makes read send the catalog 3 user's token.
        token = appLogin("t-a2-u", ADMIN_PASSWORD);
        refused(read("/system/queryListByUser", "userId", "1"), "无权");
        // Back to admin for the remaining calls.
        token = appLogin("admin", ADMIN_PASSWORD);
        assertEquals(List.of("jckj"), field(list(read("/system/userSys")), "type"));
        assertEquals("MD5", ok(read("/system/encryption")));
        // State 0 makes queryBaseByKey return null data for the key.
        ok(send("/system/stateUp", "id", sys, "state", "0"));
        assertNull(ok(read("/system/queryBaseByKey", "key", "t-a2-portal")));

        // An unknown id in the list is ignored; the system's menus and image go with it.
        ok(send("/system/delete", "ids", sys + ",t-a2-none"));
        assertEquals("00", column("SELECT count(*) FROM sys_menu WHERE f_systemid = ?", sys)
                + column("SELECT count(*) FROM sys_image WHERE f_objectid = ?", sys));
        // The group is empty now, so deleting it succeeds.
        ok(send("/system/deleteGroup", "groupId", group));
    }

    @Test
    void menuJob() throws Exception {
        for (String name : new String[] {"t-a2-a", "t-a2-b", "t-a2-b1", "t-a2-b2"}) {
            // Names longer than six characters (t-a2-b1, t-a2-b2) go under t-a2-b, which the loop
            // has already made by then.
            String pid = name.length() > 6 ? id("sys_menu", "t-a2-b") : "1";
            // Level is name length minus 5: 1 for t-a2-a and t-a2-b, 2 for t-a2-b1 and t-a2-b2.
            ok(send("/menu/saveOrUp", "name", name, "key", name, "pid", pid, "systemId", "t-a2-s", "level", "" + (name.length() - 5), "group", "0"));
        }
        // Key t-a2-a is taken in the system, so a new name does not help.
        refused(send("/menu/saveOrUp", "name", "t-a2-c", "key", "t-a2-a", "pid", "1", "systemId", "t-a2-s"), "已存在");
        String b = id("sys_menu", "t-a2-b");
        String b1 = id("sys_menu", "t-a2-b1");
        // Tree element 1 is t-a2-b, with its two children in creation order.
        assertEquals(List.of("t-a2-b1", "t-a2-b2"), field(list(read("/menu/queryTree", "systemId", "t-a2-s", "group", "0")).getJSONObject(1)
                .getJSONArray("children"), "name"));
        // After these two moves b comes before a at the top, and b2 before b1 under b.
        ok(send("/menu/sortUp", "flag", "1", "id", b, "pid", "1", "systemId", "t-a2-s"));
        ok(send("/menu/sortUp", "flag", "3", "id", b1, "pid", b, "systemId", "t-a2-s"));
        assertEquals(List.of("t-a2-b", "t-a2-a", "t-a2-b2", "t-a2-b1"), strings("SELECT f_name FROM sys_menu WHERE f_name" + MINE + " ORDER BY f_level, f_sort"));
        // Only b1 is the system's default afterwards.
        ok(send("/menu/updateDefault", "menuId", b1, "systemId", "t-a2-s"));
        assertEquals(List.of(b1), strings("SELECT f_id FROM sys_menu WHERE f_systemid = 't-a2-s' AND f_isdefault = 1"));
        // rootId of b2 is its top-level ancestor b.
        assertEquals(b, one(read("/menu/queryMenuByKey", "menuKey", "t-a2-b2", "systemId", "t-a2-s")).getString("rootId"));
        // A menu with children cannot be deleted.
        refused(send("/menu/delete", "id", b, "pid", "1"), "子菜单");
        // An empty id is accepted and deletes none of the test menus.
        ok(send("/menu/delete", "id", "", "pid", "1"));
        ok(send("/menu/delete", "id", id("sys_menu", "t-a2-b2"), "pid", b));
        // b keeps b1, and a new child comes after b1 (sort 2), not into the gap b2 left
        assertEquals("1", column("SELECT f_type FROM sys_menu WHERE f_id = ?", b));
        ok(send("/menu/saveOrUp", "name", "t-a2-b3", "key", "t-a2-b3", "pid", b, "systemId", "t-a2-s", "level", "2", "group", "0"));
        // b1 kept sort 2 when b2 at sort 1 was deleted, so b3 gets 3.
        assertEquals("3", column("SELECT f_sort FROM sys_menu WHERE f_name = 't-a2-b3'"));
        assertEquals(List.of("t-a2-a", "t-a2-b", "t-a2-b1", "t-a2-b3"), strings("SELECT f_name FROM sys_menu WHERE f_name" + MINE + " ORDER BY 1"));
    }

    @Test
    void themeJob() throws Exception {
        // style is stored as the given JSON text.
        ok(send("/sysStyle/saveOrUp", "name", "t-a2-蓝", "style", "{\"color\":\"blue\"}"));
        // A duplicate name is refused even without a style.
        refused(send("/sysStyle/saveOrUp", "name", "t-a2-蓝"), "已存在");
        String id = id("sys_ns_system_style", "t-a2-蓝");
        ok(send("/sysStyle/saveOrUp", "id", id, "name", "t-a2-蓝", "style", "{\"color\":\"navy\"}"));
        // query looks the theme up by its id passed as key.
        assertEquals("{\"color\":\"navy\"}", one(read("/sysStyle/query", "key", id)).getString("style"));
        assertEquals(1, list(read("/sysStyle/queryList", "filterParam", "name_EQ_t-a2-蓝")).size());
        // Unknown ids in the list are ignored.
        ok(send("/sysStyle/delete", "ids", id + ",t-a2-none"));
        assertNull(byId(list(read("/sysStyle/queryList")), id));
    }
}
