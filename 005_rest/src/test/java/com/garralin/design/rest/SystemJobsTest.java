/*
 * Exercises the theme, system, menu, application and function endpoints as the administrator and
 * checks the database after each step, mostly through id, order and direct SQL. Before each test
 * styleAndSystem inserts the style t-style and the system t-sys, which system saves refer to by
 * styleId and under which menus and test menu rows are hung. The menu helper creates a menu in
 * t-sys and reads back its id by name, and order returns one column as a List so orderings are
 * compared as whole sequences. In these tests pid "1" stands as the top parent of menus and
 * functions.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Jobs R18 (applications and groups), R19 (functions), R20 (systems and groups), R21 (menus) and
 * R22 (themes), with their ordering, uniqueness and delete rules.
 */
class SystemJobsTest extends AdminProgramTest {

    /**
     * Runs before every test with fixed ids, so t-style and t-sys exist whichever test starts.
     */
    @BeforeEach
    void styleAndSystem() {
        jdbc.update("INSERT INTO sys_ns_system_style (f_id, f_name) VALUES ('t-style', 't-style')");
        jdbc.update("INSERT INTO sys_system_ns (f_id, f_name, f_key, f_state, f_sort) VALUES ('t-sys', 't-sys', 't-sys', 1, 99)");
    }

    /**
     * The table name is concatenated into the SQL; only constant table names are passed here.
     * Names must be unique in the table for the lookup to pick one row.
     */
    private String id(String table, String name) {
        return column("SELECT f_id FROM " + table + " WHERE f_name = ?", name);
    }

    private List<String> order(String sql, Object... args) {
        return jdbc.queryForList(sql, String.class, args);
    }

    /**
     * The key is set to the name and group to 0, so keys stay unique as long as names do.
     */
    private String menu(String name, String pid, int level) throws Exception {
        ok(send("/menu/saveOrUp", "name", name, "key", name, "pid", pid, "systemId", "t-sys", "level", "" + level, "group", "0"));
        return id("sys_menu", name);
    }

    @Test
    void themeJob() throws Exception {
        // The style is stored as JSON text and the query below returns it unchanged.
        ok(send("/sysStyle/saveOrUp", "name", "t-蓝", "style", "{\"color\":\"blue\"}"));
        // The same name is refused even without a style value.
        assertFailure(send("/sysStyle/saveOrUp", "name", "t-蓝"), "已存在");
        String id = id("sys_ns_system_style", "t-蓝");
        assertEquals("{\"color\":\"blue\"}", one(read("/sysStyle/query", "key", id)).getString("style"));
        assertEquals(1, list(read("/sysStyle/queryList", "filterParam", "name_EQ_t-蓝")).size());
        // Ids are comma-separated; deleting both the new theme and the seeded t-style leaves no t-
        // theme.
        ok(send("/sysStyle/delete", "ids", id + ",t-style"));
        assertEquals(0, count("sys_ns_system_style WHERE f_name LIKE 't-%'"));
    }

    @Test
    void systemJob() throws Exception {
        ok(send("/system/saveOrUp", "name", "t-门户", "key", "t-portal", "styleId", "t-style", "state", "1"));
        // Name and key are each unique: a taken name with a new key and a new name with a taken
        // key are both refused.
        assertFailure(send("/system/saveOrUp", "name", "t-门户", "key", "t-x", "styleId", "t-style"), "已存在");
        assertFailure(send("/system/saveOrUp", "name", "t-x", "key", "t-portal", "styleId", "t-style"), "已存在");
        String id = id("sys_system_ns", "t-门户");
        ok(send("/system/saveGroup", "name", "t-业务"));
        String group = id("sys_group", "t-业务");
        // Saving with an id updates the row, sets f_updatetime and puts the system into the group.
        ok(send("/system/saveOrUp", "id", id, "name", "t-门户", "key", "t-portal", "styleId", "t-style", "groupId", group));
        assertNotNull(column("SELECT f_updatetime FROM sys_system_ns WHERE f_id = ?", id));
        JSONObject inGroup = byId(list(read("/system/systemGroups")), group);
        assertEquals("t-门户", inGroup.getJSONArray("systems").getJSONObject(0).getString("name"));
        // A group that still holds a system is refused with "不能删除".
        assertFailure(send("/system/deleteGroup", "groupId", group), "不能删除");

        ok(send("/system/stateUp", "id", id, "state", "0"));
        // With state 0 the system is not found by key and the reply carries null; state 1 brings
        // it back with its style.
        assertNull(ok(read("/system/queryBaseByKey", "key", "t-portal")));
        ok(send("/system/stateUp", "id", id, "state", "1"));
        assertEquals("t-style", one(read("/system/queryBaseByKey", "key", "t-portal")).getJSONObject("systemStyle").getString("name"));
        // The menu is inserted straight into the table so that queryAll can be checked to list it
        // under sysMenu.
        jdbc.update("INSERT INTO sys_menu (f_id, f_name, f_key, f_pid, f_systemid, f_level, f_sort, f_group) VALUES ('t-sm', 't-sm', 't-sm', '1', ?, 1, 1, 0)", id);
        JSONObject all = byId(list(read("/system/queryAll")), id);
        assertEquals("t-sm", all.getJSONArray("sysMenu").getJSONObject(0).getString("name"));
        assertEquals(true, list(read("/system/queryList")).toJSONString().contains("t-portal"));
        // a system goes with its menus
        ok(send("/system/delete", "ids", id));
        assertEquals(0, count("sys_menu WHERE f_systemid = ?", id));
        // The group is empty once its system is deleted, so this delete succeeds.
        ok(send("/system/deleteGroup", "groupId", group));
    }

    @Test
    void menuJob() throws Exception {
        String a = menu("t-a", "1", 1);
        String b = menu("t-b", "1", 1);
        String b1 = menu("t-b1", b, 2);
        String b2 = menu("t-b2", b, 2);
        // A taken key in the same system is refused even under a new name.
        assertFailure(send("/menu/saveOrUp", "name", "t-a2", "key", "t-a", "pid", "1", "systemId", "t-sys"), "已存在");
        // b, which now has two children, reads f_type "1"; the check after b2's delete shows it
        // stays so while b1 is left.
        assertEquals("1", column("SELECT f_type FROM sys_menu WHERE f_id = ?", b));
        JSONArray tree = (JSONArray) ok(read("/menu/queryTree", "systemId", "t-sys", "group", "0"));
        // Tree nodes follow f_sort, so the second top node is b, with b1 and b2.
        assertEquals(2, tree.getJSONObject(1).getJSONArray("children").size());
        // flag 1 moves b to the front of the top level, and flag 3 puts b1 after b2, which the
        // ordering by level then sort confirms.
        ok(send("/menu/sortUp", "flag", "1", "id", b, "pid", "1", "systemId", "t-sys"));
        ok(send("/menu/sortUp", "flag", "3", "id", b1, "pid", b, "systemId", "t-sys"));
        assertEquals(List.of("t-b", "t-a", "t-b2", "t-b1"), order("SELECT f_name FROM sys_menu WHERE f_systemid = 't-sys' ORDER BY f_level, f_sort"));
        ok(send("/menu/updateDefault", "menuId", a, "systemId", "t-sys"));
        ok(send("/menu/updateDefault", "menuId", b1, "systemId", "t-sys"));
        // Only one default menu per system: making b1 default clears a.
        assertEquals(List.of(b1), order("SELECT f_id FROM sys_menu WHERE f_systemid = 't-sys' AND f_isdefault = 1"));
        // rootId is the top-level ancestor, so b2's is b.
        assertEquals(b, one(read("/menu/queryMenuByKey", "menuKey", "t-b2", "systemId", "t-sys")).getString("rootId"));
        // A menu with children is refused with "子菜"; an empty id on the next line is accepted
        // without error.
        assertFailure(send("/menu/delete", "id", b, "pid", "1"), "子菜");
        ok(send("/menu/delete", "id", "", "pid", "1"));
        ok(send("/menu/delete", "id", b2, "pid", b));
        // b keeps b1, and a new child comes after b1 (sort 2), not into the gap b2 left
        assertEquals("1", column("SELECT f_type FROM sys_menu WHERE f_id = ?", b));
        assertEquals("3", column("SELECT f_sort FROM sys_menu WHERE f_id = ?", menu("t-b3", b, 2)));
        assertEquals(List.of("t-a", "t-b", "t-b1", "t-b3"), order("SELECT f_name FROM sys_menu WHERE f_systemid = 't-sys' ORDER BY f_name"));
    }

    @Test
    void applicationAndFunctionJobs() throws Exception {
        ok(send("/application/saveGroup", "name", "t-办公"));
        String group = id("sys_group", "t-办公");
        // oa is put in the group, mail in none.
        ok(send("/application/saveOrUp", "name", "t-OA", "appId", "t-oa", "groupId", group));
        ok(send("/application/saveOrUp", "name", "t-邮件", "appId", "t-mail"));
        // As with systems, name and appId are each unique.
        assertFailure(send("/application/saveOrUp", "name", "t-OA", "appId", "t-x"), "已存在");
        assertFailure(send("/application/saveOrUp", "name", "t-x", "appId", "t-oa"), "已存在");
        String oa = id("sys_application", "t-OA");
        String mail = id("sys_application", "t-邮件");
        // The paged and unpaged queries return the same total of 2.
        assertEquals(2, one(read("/application/query", "params", "name_LIKE_t-", "page", "1", "size", "5")).getIntValue("total"));
        assertEquals(2, one(read("/application/query", "params", "name_LIKE_t-")).getIntValue("total"));
        JSONObject appGroup = byId(list(read("/application/appGroups")), group);
        assertEquals("t-OA", appGroup.getJSONArray("applications").getJSONObject(0).getString("name"));
        assertFailure(send("/application/deleteGroup", "groupId", group), "不能删除");

        for (String name : new String[] {"t-f1", "t-f2", "t-f3"}) {
            // Three top-level functions for oa; mail gets two more, and a taken name under the
            // same parent and application is refused.
            ok(send("/function/saveOrUp", "name", name, "pid", "1", "appId", oa));
        }
        ok(send("/function/saveOrUp", "name", "t-m1", "pid", "1", "appId", mail));
        ok(send("/function/saveOrUp", "name", "t-m2", "pid", "1", "appId", mail));
        assertFailure(send("/function/saveOrUp", "name", "t-f1", "pid", "1", "appId", oa), "已存在");
        String f1 = id("sys_function", "t-f1");
        String f2 = id("sys_function", "t-f2");
        // f1a goes under f1 and f1aa under f1a, giving three levels used by the cascade check
        // below.
        ok(send("/function/saveOrUp", "name", "t-f1a", "pid", f1, "appId", oa));
        ok(send("/function/saveOrUp", "name", "t-f1aa", "pid", id("sys_function", "t-f1a"), "appId", oa));
        // flag 1 moves f2 to the front: t-f2, t-f1, t-f3.
        ok(send("/function/upSort", "id", f2, "pid", "1", "appId", oa, "flag", "1"));
        String orderSql = "SELECT f_name FROM sys_function WHERE f_appid = ? AND f_pid = '1' ORDER BY f_sort";
        assertEquals(List.of("t-f2", "t-f1", "t-f3"), order(orderSql, oa));
        JSONObject tree = (JSONObject) ok(read("/function/queryTree", "params", "appId_EQ_" + oa, "page", "1", "size", "5"));
        // After the reorder records[1] is f1, whose first child is f1a; the unpaged tree on the
        // next line returns the same records.
        assertEquals("t-f1a", tree.getJSONArray("records").getJSONObject(1).getJSONArray("children").getJSONObject(0).getString("name"));
        assertEquals(tree.getJSONArray("records"), ((JSONObject) ok(read("/function/queryTree", "params", "appId_EQ_" + oa))).getJSONArray("records"));
        // Seven t- functions: f1, f2, f3, f1a, f1aa, m1 and m2, with or without paging.
        assertEquals(7, one(read("/function/query", "params", "name_LIKE_t-", "page", "1", "size", "10")).getIntValue("total"));
        assertEquals(7, one(read("/function/query", "params", "name_LIKE_t-")).getIntValue("total"));
        assertEquals(oa, one(read("/function/queryInfo", "functionId", f1)).getString("appId"));
        JSONObject grouped = byId(list(read("/function/queryFunctionTree")), group);
        // The group's first application, oa, has its three top-level functions as children.
        assertEquals(3, grouped.getJSONArray("applications").getJSONObject(0).getJSONArray("children").size());

        jdbc.update("INSERT INTO sys_menu (f_id, f_name, f_key, f_pid, f_systemid, f_level, f_sort) VALUES ('t-hm', 't-hm', 't-hm', '1', 't-sys', 1, 1)");
        // Hitching sets the menu's f_type to 2 and stores the function id; while linked, both the
        // function and its application are refused with "挂接".
        ok(send("/function/hitchFunction", "menuId", "t-hm", "functionId", f2, "open", "1"));
        assertEquals("2|" + f2, column("SELECT f_type || '|' || f_functionid FROM sys_menu WHERE f_id = 't-hm'"));
        assertFailure(send("/function/delete", "id", f2, "sort", "1", "pid", "1", "appId", oa), "挂接");
        assertFailure(send("/application/delete", "id", oa), "挂接");
        // An empty functionId unhooks the menu again.
        ok(send("/function/hitchFunction", "menuId", "t-hm", "functionId", ""));
        // removing a function closes the gap among its application's siblings only
        ok(send("/function/delete", "id", f2, "sort", "1", "pid", "1", "appId", oa));
        // Before the delete oa's siblings were f2:1, f1:2, f3:3; removing f2 makes them f1:1,
        // f3:2, while mail's m1:1, m2:2 stay as they were.
        assertEquals("t-f1:1,t-f3:2,t-m1:1,t-m2:2", column("SELECT string_agg(f_name || ':' || f_sort, ',' ORDER BY f_name) FROM sys_function"
                + " WHERE f_appid IN (?, ?) AND f_pid = '1'", oa, mail));
        // a function goes with all its descendants, and a link further down stops it
        ok(send("/function/hitchFunction", "menuId", "t-hm", "functionId", id("sys_function", "t-f1aa")));
        // The link is on the grandchild f1aa, and deleting f1 is still refused.
        assertFailure(send("/function/delete", "id", f1, "sort", "1", "pid", "1", "appId", oa), "挂接");
        ok(send("/function/hitchFunction", "menuId", "t-hm", "functionId", ""));
        // Deleting f1 also removes f1a and f1aa, so no t-f1 name is left.
        ok(send("/function/delete", "id", f1, "sort", "1", "pid", "1", "appId", oa));
        assertEquals(0, count("sys_function WHERE f_name LIKE 't-f1%'"));

        // Both applications in one call: their functions and oa's group link are removed, which
        // leaves the group empty and deletable.
        ok(send("/application/delete", "id", oa + "," + mail));
        assertEquals(0, count("sys_function WHERE f_appid IN (?, ?)", oa, mail)
                + count("sys_application_group WHERE f_appid = ?", oa));
        ok(send("/application/deleteGroup", "groupId", group));
    }
}
