/*
 * Exercises the admin program's permission, sub-function, role and system endpoints and checks
 * both the JSON replies and the link tables behind them. Before each test, a system t-sys is
 * inserted with a level-one menu t-m1 and its child t-m2, so the tests can grant menus without
 * creating them first. The first two tests walk through the create, rename, link and delete steps
 * of a permission and of a sub-function group. The third chains role, permission, menus and
 * sub-functions, then reads the result back as a user's menu tree and function list. names pulls
 * the name field out of a JSON array, and subFunction saves one sub-function into a group and
 * returns its new id.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Jobs R16 (permissions) and R17 (sub-functions), and how grants reach a user: role, permission,
 * menus and sub-functions.
 */
class PermissionJobsTest extends AdminProgramTest {

    /**
     * Runs before each test; t-m1 hangs under pid 1 at level 1 with sort 1, and t-m2 hangs under
     * t-m1.
     */
    @BeforeEach
    void systemWithMenus() {
        jdbc.update("INSERT INTO sys_system_ns (f_id, f_name, f_key, f_state, f_sort) VALUES ('t-sys', 't-sys', 't-sys', 1, 99)");
        jdbc.update("INSERT INTO sys_menu (f_id, f_name, f_key, f_pid, f_systemid, f_level, f_sort, f_group) VALUES "
                + "('t-m1', 't-m1', 't-m1', '1', 't-sys', 1, 1, 0), ('t-m2', 't-m2', 't-m2', 't-m1', 't-sys', 2, 2, 0)");
    }

    private static List<String> names(Object list) {
        return ((JSONArray) list).stream().map(o -> ((JSONObject) o).getString("name")).collect(java.util.stream.Collectors.toList());
    }

    private String subFunction(String name, String group) throws Exception {
        return (String) ok(send("/subFunction/save", "name", name, "groupid", group));
    }

    @Test
    void permissionJob() throws Exception {
        // A save without an id creates the permission and returns its new id. A second save with
        // the same name is refused, and a save with the id renames.
        String id = (String) ok(send("/permisson/save", "name", "t-p"));
        assertFailure(send("/permisson/save", "name", "t-p"), "已存在");
        ok(send("/permisson/save", "id", id, "name", "t-p1"));
        assertEquals("t-p1", one(send("/permisson/findOne", "id", id)).getString("name"));
        // The filter matches only the renamed permission, so the page total is 1.
        assertEquals(1, one(read("/permisson/queryPage", "filterParam", "name_EQ_t-p1", "page", "1", "size", "5")).getIntValue("total"));

        // Links the permission to group t-g and to system t-sys. queryTree, filtered by the
        // permission id, then returns the group link carrying that system.
        ok(send("/permisson/saveGroup", "permissionid", id, "groupid", "t-g"));
        ok(send("/permisson/saveRelateSystem", "id", id, "systemIds", "t-sys"));
        assertEquals(List.of("t-sys"), names(ok(read("/permisson/systems", "id", id))));
        JSONObject group = list(read("/permisson/queryTree", "filterParam", id)).getJSONObject(0);
        assertEquals(List.of("t-sys"), names(group.getJSONArray("systems")));
        // The group link is deleted by its own id, not the permission's; after that, listGroup for
        // the permission is empty.
        ok(send("/permisson/deleteGroup", "id", group.getString("id")));
        assertEquals(0, list(read("/permisson/listGroup", "filterParam", id)).size());

        // menuIds is a comma-separated list; both menus come back for this permission and system.
        ok(send("/permisson/saveRelateMenu", "id", id, "systemId", "t-sys", "menuIds", "t-m1,t-m2"));
        assertEquals(List.of("t-m1", "t-m2"), names(ok(read("/permisson/menus", "id", id, "systemId", "t-sys"))));
        String subGroup = (String) ok(send("/subFunction/saveGroup", "name", "t-按钮"));
        String add = subFunction("t-新增", subGroup);
        // Grants one sub-function of the new group on menu t-m1; subFunctions returns it nested
        // under its group.
        ok(send("/permisson/saveRelateSubFunction", "id", id, "menuId", "t-m1", "funIds", add));
        JSONObject granted = list(read("/permisson/subFunctions", "id", id, "menuId", "t-m1")).getJSONObject(0);
        assertEquals(List.of("t-新增"), names(granted.getJSONArray("children")));

        jdbc.update("INSERT INTO sys_role (f_id, f_name, f_pid, f_type, f_level, f_sort) VALUES ('t-r', 't-r', '-1', 1, 1, 1)");
        // The role's permission ids are sent in the menuIds parameter.
        ok(send("/role/saveRolePermissions", "id", "t-r", "menuIds", id));
        assertEquals(List.of("t-p1"), names(ok(read("/permisson/queryRolePermisson", "roleIds", "t-r"))));
        // deleting the permission takes its links with it
        ok(send("/permisson/delete", "id", id));
        assertEquals(0, list(read("/permisson/queryRolePermisson", "roleIds", "t-r")).size());
        // The sum is 0 only if both link tables are empty for the deleted permission.
        assertEquals(0, count("sys_permission_menu WHERE f_permissionid = ?", id) + count("sys_permission_system WHERE f_permissionid = ?", id));
        String other = (String) ok(send("/permisson/save", "name", "t-p2"));
        ok(send("/permisson/saveGroup", "permissionid", other, "groupid", "t-g"));
        // The group links are deleted by their ids, read from the table, and then the second
        // permission itself is deleted.
        ok(send("/permisson/batchDeleteGroup", "ids", column("SELECT f_id FROM sys_permission_group WHERE f_groupid = 't-g'")));
        ok(send("/permisson/batchDelete", "ids", other));
        // Both t-p1 and t-p2 are gone, and so is every t-g group link.
        assertEquals(0, count("sys_permission WHERE f_name LIKE 't-p%'")
                + count("sys_permission_group WHERE f_groupid = 't-g'"));
    }

    @Test
    void subFunctionJob() throws Exception {
        String group = (String) ok(send("/subFunction/saveGroup", "name", "t-操作"));
        // Group names are unique, and so are sub-function names within one group.
        assertFailure(send("/subFunction/saveGroup", "name", "t-操作"), "已存在");
        String a = subFunction("t-a", group);
        String b = subFunction("t-b", group);
        String c = subFunction("t-c", group);
        subFunction("t-d", group);
        assertFailure(send("/subFunction/save", "name", "t-a", "groupid", group), "已存在");
        // The query returns groups whose children are only the matching sub-functions.
        JSONObject found = list(read("/subFunction/query", "filterParam", "name_EQ_t-b")).getJSONObject(0);
        assertEquals(List.of("t-b"), names(found.getJSONArray("children")));
        ok(send("/subFunction/delete", "id", a));
        ok(send("/subFunction/batchDelete", "ids", b + "," + c));
        assertEquals(List.of("t-d"), jdbc.queryForList("SELECT f_name FROM sys_sub_function WHERE f_groupid = ?", String.class, group));
        // Deleting a group also removes the sub-functions still in it.
        ok(send("/subFunction/deleteGroup", "id", group));
        assertEquals(0, count("sys_sub_function WHERE f_groupid = ?", group));
    }

    @Test
    void grantsReachTheUserThroughRoles() throws Exception {
        // Role t-r is given to user id 1.
        jdbc.update("INSERT INTO sys_role (f_id, f_name, f_pid, f_type, f_level, f_sort) VALUES ('t-r', 't-r', '-1', 1, 1, 1)");
        jdbc.update("INSERT INTO sys_user_role (f_id, f_userid, f_roleid) VALUES ('t-ur', '1', 't-r')");
        // A three-level chain t-n1 > t-n2 > t-n3; t-n1 has sort 2, which places it after t-m1's
        // sort 1.
        jdbc.update("INSERT INTO sys_menu (f_id, f_name, f_key, f_pid, f_systemid, f_level, f_sort, f_group) VALUES ('t-n1', 't-n1', 't-n1', '1',"
                + " 't-sys', 1, 2, 0), ('t-n2', 't-n2', 't-n2', 't-n1', 't-sys', 2, 1, 0), ('t-n3', 't-n3', 't-n3', 't-n2', 't-sys', 3, 1, 0)");
        String id = (String) ok(send("/permisson/save", "name", "t-grant"));
        ok(send("/role/saveRolePermissions", "id", "t-r", "menuIds", id));
        // Only the leaves t-m2 and t-n3 are granted, not their parents.
        ok(send("/permisson/saveRelateMenu", "id", id, "systemId", "t-sys", "menuIds", "t-m2,t-n3"));
        String group = (String) ok(send("/subFunction/saveGroup", "name", "t-组"));
        String export = subFunction("t-导出", group);
        subFunction("t-打印", group);
        // Of the two sub-functions in the group, only export is granted, and only on t-m2.
        ok(send("/permisson/saveRelateSubFunction", "id", id, "menuId", "t-m2", "funIds", export));

        // The function list for t-m2 holds the granted export and not print, although both sit in
        // the same group.
        assertEquals(List.of("t-导出"), names(ok(read("/permisson/userMenuFunctions", "menuId", "t-m2"))));
        // the menus' parents and grandparents come along so that the tree is whole
        JSONArray menus = one(read("/system/query", "key", "t-sys")).getJSONArray("menu");
        // Two roots in sort order: t-m1 (sort 1), brought in by t-m2, and t-n1 (sort 2), brought
        // in by its grandchild t-n3.
        assertEquals(List.of("t-m1", "t-n1"), names(menus));
        JSONObject menu = menus.getJSONObject(0);
        assertEquals("t-m1", menu.getString("name"));
        assertEquals(List.of("t-m2"), names(menu.getJSONArray("children")));
        assertEquals(true, names(ok(read("/system/queryListByUser"))).contains("t-sys"));
        // another user's list is for administrators only
        jdbc.update("INSERT INTO sys_user (f_id, f_name, f_accout, f_status) VALUES ('t-u', 't-u', 't-u', 1)");
        jdbc.update("INSERT INTO sys_user_security (f_id, f_password, f_lock) VALUES ('t-u', 'p', 0)");
        assertFailure(json(get(browser(), "/system/queryListByUser?userId=1&token=" + appLogin("t-u", "p"))), "无权");
    }
}
