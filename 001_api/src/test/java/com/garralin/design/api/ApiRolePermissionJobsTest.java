/*
 * Exercises the role, permission and sub-function endpoints as the administrator, seeding systems,
 * applications, menus and functions by SQL where the endpoints only link to them. The role tests
 * build the tree 组 > 小组 > r1, r2, then list, reorder, rename, drag, link permissions, menus and
 * apps, and delete, checking the stored paths and sort values. The permission test links one
 * permission to each kind of target and then checks that deleting it empties every table in LINKS.
 * clean() removes link rows before the roles and permissions they reference, because its
 * subqueries find the links through the 't-a1' names of those rows.
 */
package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Jobs A15 (roles), A16 (permissions) and A17 (sub-functions), with the rules they rest on: role
 * paths after rename and drag, unique names, cascading deletes.
 */
class ApiRolePermissionJobsTest extends ApiMgmtTest {

    /**
     * These tables are keyed by f_permissionid; both clean() and the last loop of permissionJob
     * walk them.
     */
    private static final String[] LINKS = {"sys_permission_system", "sys_permission_application", "sys_permission_menu",
        "sys_permission_function", "sys_permission_group", "sys_role_permission"};

    @Override
    protected void clean() {
        // This subquery suffix selects the test permissions by name, so it must run while those
        // permissions still exist.
        String perms = " IN (SELECT f_id FROM sys_permission WHERE f_name LIKE 't-a1 %')";
        for (String table : new String[] {"sys_role_application", "sys_role_menu", "sys_role_permission"}) {
            // Role links are deleted while the roles still exist; once sys_role is cleared, this
            // subquery would match nothing.
            jdbc.update("DELETE FROM " + table + " WHERE f_roleid IN (SELECT f_id FROM sys_role WHERE f_name LIKE 't-a1 %')");
        }
        for (String table : LINKS) {
            jdbc.update("DELETE FROM " + table + " WHERE f_permissionid" + perms);
        }
        // This table's column is spelled f_permisionid, so it is handled apart from LINKS.
        jdbc.update("DELETE FROM sys_permission_menu_subfunction WHERE f_permisionid" + perms);
        // The tests assign roles to ADM by SQL, so those rows are removed by user id.
        jdbc.update("DELETE FROM sys_user_role WHERE f_userid = ?", ADM);
        // The main rows go last, after every link that was found through them.
        for (String table : new String[] {"sys_role", "sys_permission", "sys_sub_function", "sys_sub_function_group", "sys_system_ns",
            "sys_application", "sys_menu", "sys_function"}) {
            jdbc.update("DELETE FROM " + table + " WHERE f_name LIKE 't-a1 %'");
        }
    }

    /** A system with menus m1, m2 and an application with functions f1, f2. */
    private void seedSystemAndApp() {
        // The ids use the 't-a1-' prefix and the names use 't-a1 ', so clean() finds these rows by
        // name.
        jdbc.update("INSERT INTO sys_system_ns (f_id, f_name, f_sort) VALUES ('t-a1-sys', 't-a1 sys', 1)");
        jdbc.update("INSERT INTO sys_application (f_id, f_appid, f_name, f_sort) VALUES ('t-a1-app', 't-a1-app', 't-a1 app', 1)");
        // Menus with pid '0' sit at the top level of system t-a1-sys, sorted 1 and 2.
        jdbc.update("INSERT INTO sys_menu (f_id, f_name, f_pid, f_sort, f_systemid) VALUES ('t-a1-m1', 't-a1 m1', '0', 1, 't-a1-sys'), ('t-a1-m2', 't-a1 m2', '0', 2, 't-a1-sys')");
        jdbc.update("INSERT INTO sys_function (f_id, f_name, f_pid, f_sort, f_appid) VALUES ('t-a1-f1', 't-a1 f1', '0', 1, 't-a1-app'), ('t-a1-f2', 't-a1 f2', '0', 2, 't-a1-app')");
    }

    private String role(String name) {
        return idOf("sys_role", name);
    }

    /** 组 > 小组 > r1, r2 */
    private String saveRoles() throws Exception {
        // The group and the team use type 0, the two leaf roles type 1.
        ok(send("/role/save", "name", "t-a1 组", "type", "0"));
        ok(send("/role/save", "name", "t-a1 小组", "type", "0", "pid", role("t-a1 组")));
        String team = role("t-a1 小组");
        ok(send("/role/save", "name", "t-a1 r1", "type", "1", "pid", team));
        ok(send("/role/save", "name", "t-a1 r2", "type", "1", "pid", team));
        return team;
    }

    private List<String> childNames(String id) throws Exception {
        // Returns the child names in the order findOne returns them, which is how the sort and
        // drag steps are checked.
        return values(fetch("/role/findOne", "id", id).getJSONObject("data").getJSONArray("children"), "name");
    }

    @Test
    void roleJob() throws Exception {
        seedSystemAndApp();
        String team = saveRoles();
        String r1 = role("t-a1 r1");
        // queryTree can return other top-level nodes, so the group is picked by name; get() fails
        // the test if it is absent.
        JSONObject group = data("/role/queryTree", "filterParam", MINE).stream().map(JSONObject.class::cast)
                .filter(o -> o.getString("name").equals("t-a1 组")).findFirst().get();
        assertEquals(List.of("t-a1 r1", "t-a1 r2"), values(group.getJSONArray("children").getJSONObject(0).getJSONArray("children"), "name"));
        // The filter name_LK_t-a1 r matches only r1 and r2.
        assertEquals(2, send("/role/list", "filterParam", "name_LK_t-a1 r").getJSONArray("data").size());
        // total is 4 although a page holds only 3.
        assertEquals(4, fetch("/role/queryPage", "page", "1", "size", "3", "filterParam", MINE).getJSONObject("data").getIntValue("total"));
        assertEquals(4, fetch("/role/queryCount", "filterParam", MINE).getIntValue("data"));
        ok(send("/role/sort", "id", role("t-a1 r2"), "pid", team, "flag", "1"));
        // Sorting with flag 1 moved r2 ahead of r1.
        assertEquals(List.of("t-a1 r2", "t-a1 r1"), childNames(team));
        ok(send("/role/drag", "id", r1, "refId", role("t-a1 r2"), "type", "before"));
        // Dragging r1 before r2 restores the original order.
        assertEquals(List.of("t-a1 r1", "t-a1 r2"), childNames(team));
        ok(send("/permisson/save", "name", "t-a1 p"));
        // The permission id is passed under the parameter named menuIds.
        ok(send("/role/saveRolePermissions", "id", r1, "menuIds", idOf("sys_permission", "t-a1 p")));
        assertEquals(List.of("t-a1 p"), values(data("/role/permissions", "id", r1), "name"));
        // The id 't-a1-ur' is reused by the later assignments, each of which deletes the previous
        // one first.
        jdbc.update("INSERT INTO sys_user_role (f_id, f_userid, f_roleid) VALUES ('t-a1-ur', ?, ?)", ADM, r1);
        assertEquals(List.of(ADM), values(send("/role/users", "roleId", r1).getJSONArray("data"), "id"));
        ok(send("/role/saveRelateSystemsAndApps", "id", r1, "appIds", "t-a1-app", "systemIds", "t-a1-sys"));
        assertEquals(List.of("t-a1-app"), values(fetch("/role/relateApps", "id", r1).getJSONObject("data").getJSONArray("apps"), "id"));
        ok(send("/role/removeRelateSystemsAndApps", "id", r1, "appIds", "t-a1-app"));
        // After the application link is removed, one row is left: the system link.
        assertEquals(1, count("sys_role_application WHERE f_roleid = ?", r1));
        assertEquals(List.of("t-a1-sys"), values(fetch("/role/relateApps", "id", r1).getJSONObject("data").getJSONArray("systems"), "id"));
        // appType 1 pairs with a system and its menus, appType 2 with an application and its
        // functions.
        ok(send("/role/saveRoleMenus", "id", r1, "appId", "t-a1-sys", "appType", "1", "menuIds", "t-a1-m1,t-a1-m2"));
        ok(send("/role/saveRoleMenus", "id", r1, "appId", "t-a1-app", "appType", "2", "menuIds", "t-a1-f2"));
        // Saving again for the same system replaces its menus with m2 alone, while the
        // application's f2 stays.
        ok(send("/role/saveRoleMenus", "id", r1, "appId", "t-a1-sys", "appType", "1", "menuIds", "t-a1-m2"));
        assertEquals(List.of("t-a1-m2"), ids("/role/menus", "id", r1, "appId", "t-a1-sys"));
        assertEquals(List.of("t-a1-f2"), ids("/role/functions", "id", r1, "appId", "t-a1-app"));
        ok(send("/role/delete", "id", role("t-a1 r2")));
        // a group goes with its roles and their permission links, unless a user holds one of them
        refused(send("/role/batchDelete", "ids", role("t-a1 组")));
        // Once the holding user link is gone, the same batch delete succeeds.
        jdbc.update("DELETE FROM sys_user_role WHERE f_id = 't-a1-ur'");
        ok(send("/role/batchDelete", "ids", role("t-a1 组")));
        assertEquals(0, fetch("/role/queryCount", "filterParam", MINE).getIntValue("data"));
        // r1's permission link went with the group.
        assertEquals(0, count("sys_role_permission WHERE f_roleid = ?", r1));
        // a user on a later role keeps the whole group; a group and its child go in one batch
        ok(send("/role/save", "name", "t-a1 g", "type", "0"));
        ok(send("/role/save", "name", "t-a1 g1", "type", "1", "pid", role("t-a1 g")));
        ok(send("/role/save", "name", "t-a1 g2", "type", "1", "pid", role("t-a1 g")));
        jdbc.update("INSERT INTO sys_user_role (f_id, f_userid, f_roleid) VALUES ('t-a1-ur', ?, ?)", ADM, role("t-a1 g2"));
        // The user holds g2, the second child, and that blocks deleting g.
        refused(send("/role/delete", "id", role("t-a1 g")));
        // All three roles are still there: g, g1 and g2.
        assertEquals(3, fetch("/role/queryCount", "filterParam", "name_LK_t-a1 g").getIntValue("data"));
        jdbc.update("DELETE FROM sys_user_role WHERE f_id = 't-a1-ur'");
        // g1 is listed in the same batch as its parent g, and the call still succeeds.
        ok(send("/role/batchDelete", "ids", role("t-a1 g") + "," + role("t-a1 g1")));
        assertEquals(0, fetch("/role/queryCount", "filterParam", MINE).getIntValue("data"));

        // top-level roles (no pid): a name taken at the top is refused, the next one goes last
        ok(send("/role/save", "name", "t-a1 顶", "type", "0"));
        // The duplicate is refused because the first 顶 already holds that name at the top level.
        refused(send("/role/save", "name", "t-a1 顶", "type", "0"));
        ok(send("/role/save", "name", "t-a1 顶2", "type", "0"));
        // The self-join succeeds only when 顶2's f_sort is exactly one above 顶's.
        assertEquals(1, count("sys_role a, sys_role b WHERE a.f_name = 't-a1 顶' AND b.f_name = 't-a1 顶2' AND b.f_sort = a.f_sort + 1"));
    }

    @Test
    void roleRenameAndDragRewriteDescendantPaths() throws Exception {
        String team = saveRoles();
        String top = role("t-a1 组");
        ok(send("/role/save", "id", top, "name", "t-a1 组2", "type", "0"));
        // Renaming the top role rewrites the full name of its grandchild r1.
        assertEquals("t-a1 组2/t-a1 小组/t-a1 r1", jdbc.queryForObject("SELECT f_allname FROM sys_role WHERE f_name = 't-a1 r1'", String.class));
        // Saving with an id that no row has is refused.
        refused(send("/role/save", "id", "t-a1-gone", "name", "t-a1 gone", "pid", team, "type", "1"));
        ok(send("/role/save", "name", "t-a1 新组", "type", "0"));
        String other = role("t-a1 新组");
        // Dragging with type inner makes the team a child of 新组.
        ok(send("/role/drag", "id", team, "refId", other, "type", "inner"));
        // After the drag, r2 has f_parents other/team, level 3 and f_allname 新组/小组/r2, all
        // compared as one string.
        assertEquals(other + "/" + team + " 3 t-a1 新组/t-a1 小组/t-a1 r2", jdbc.queryForObject(
                "SELECT f_parents || ' ' || f_level || ' ' || f_allname FROM sys_role WHERE f_name = 't-a1 r2'", String.class));
        // names are unique under one parent
        refused(send("/role/save", "name", "t-a1 r1", "type", "1", "pid", team));
        // Exactly one r1 remains.
        assertEquals(1, fetch("/role/queryCount", "filterParam", "name_EQ_t-a1 r1").getIntValue("data"));
    }

    @Test
    void permissionJob() throws Exception {
        seedSystemAndApp();
        ok(send("/permisson/save", "name", "t-a1 p0"));
        // The reply's data holds the new permission's id.
        String p = send("/permisson/save", "name", "t-a1 p").getString("data");
        // A second permission with the same name is refused.
        refused(send("/permisson/save", "name", "t-a1 p"));
        ok(send("/permisson/save", "id", p, "name", "t-a1 p1"));
        assertEquals("t-a1 p1", send("/permisson/findOne", "id", p).getJSONObject("data").getString("name"));
        assertEquals(2, fetch("/permisson/queryPage", "page", "1", "size", "10", "filterParam", MINE).getJSONObject("data").getIntValue("total"));
        // The group id is never seeded; listGroup is filtered by the permission id.
        ok(send("/permisson/saveGroup", "permissionid", p, "groupid", "t-a1-g"));
        assertEquals(1, data("/permisson/listGroup", "filterParam", p).size());
        ok(send("/permisson/saveRelateSystem", "id", p, "systemIds", "t-a1-sys"));
        // With isClear set to false the link is added next to t-a1-sys, so two rows exist.
        ok(send("/permisson/saveRelateSystem", "id", p, "systemIds", "t-a1-other", "isClear", "false"));
        assertEquals(2, count("sys_permission_system WHERE f_permissionid = ?", p));
        // delRelateSystem removes only the named system.
        ok(send("/permisson/delRelateSystem", "id", p, "systemIds", "t-a1-other"));
        assertEquals(1, count("sys_permission_system WHERE f_permissionid = ?", p));
        assertEquals(List.of("t-a1-sys"), ids("/permisson/systems", "id", p));
        assertEquals(List.of("t-a1-sys"), values(data("/permisson/queryTree", "filterParam", p).getJSONObject(0).getJSONArray("systems"), "id"));
        ok(send("/permisson/saveRelateApplication", "id", p, "applicationIds", "t-a1-app"));
        assertEquals(List.of("t-a1-app"), ids("/permisson/applications", "id", p));
        ok(send("/permisson/saveRelateMenu", "id", p, "systemId", "t-a1-sys", "menuIds", "t-a1-m1,t-a1-m2"));
        // A second saveRelateMenu for the same system replaces its menus with m2 alone.
        ok(send("/permisson/saveRelateMenu", "id", p, "systemId", "t-a1-sys", "menuIds", "t-a1-m2"));
        assertEquals(List.of("t-a1-m2"), ids("/permisson/menus", "id", p, "systemId", "t-a1-sys"));
        ok(send("/permisson/saveRelateFunction", "id", p, "applicationId", "t-a1-app", "functionIds", "t-a1-f1,t-a1-f2"));
        assertEquals(List.of("t-a1-f1", "t-a1-f2"), ids("/permisson/functions", "id", p, "applicationId", "t-a1-app"));
        ok(send("/subFunction/saveGroup", "name", "t-a1 sg"));
        // The group is looked up by name, and the sub-function id comes back in data.
        String sub = send("/subFunction/save", "name", "t-a1 s", "groupid", idOf("sys_sub_function_group", "t-a1 sg")).getString("data");
        // The sub-function is linked to permission p under menu m2.
        ok(send("/permisson/saveRelateSubFunction", "id", p, "menuId", "t-a1-m2", "funIds", sub));
        assertEquals(List.of(sub), values(data("/permisson/subFunctions", "id", p, "menuId", "t-a1-m2").getJSONObject(0).getJSONArray("children"), "id"));
        // the caller's own role holds p
        ok(send("/role/save", "name", "t-a1 r", "type", "1"));
        // ADM holds role r, and r holds p, so the user-scoped queries below see p.
        jdbc.update("INSERT INTO sys_user_role (f_id, f_userid, f_roleid) VALUES ('t-a1-ur', ?, ?)", ADM, role("t-a1 r"));
        ok(send("/role/saveRolePermissions", "id", role("t-a1 r"), "menuIds", p));
        assertEquals(List.of(p), values(send("/permisson/queryRolePermisson", "roleIds", role("t-a1 r")).getJSONArray("data"), "id"));
        // The caller's sub-functions for m2 come through that role and p.
        assertEquals(List.of(sub), ids("/permisson/userMenuFunctions", "menuId", "t-a1-m2"));
        JSONObject granted = data("/permisson/userAppFunctions", "appId", "t-a1-app").getJSONObject(0);
        // The caller's functions for the application are f1 and f2 through p.
        assertEquals(List.of("t-a1-f1", "t-a1-f2"), values(granted.getJSONArray("applications").getJSONObject(0).getJSONArray("functions"), "id"));
        // The group is deleted by the id that listGroup reports.
        ok(send("/permisson/deleteGroup", "id", data("/permisson/listGroup", "filterParam", p).getJSONObject(0).getString("id")));
        // An id that matches no group still gets code 200.
        ok(send("/permisson/batchDeleteGroup", "ids", "t-a1-none"));
        // deleting a permission removes every link that names it
        ok(send("/permisson/delete", "id", idOf("sys_permission", "t-a1 p0")));
        ok(send("/permisson/batchDelete", "ids", p));
        // Both permissions are gone.
        assertEquals(0, fetch("/permisson/queryPage", "page", "1", "size", "10", "filterParam", MINE).getJSONObject("data").getIntValue("total"));
        for (String table : LINKS) {
            // The table name is passed as the assertion message, so a failure names the link table
            // that kept a row.
            assertEquals(0, count(table + " WHERE f_permissionid = ?", p), table);
        }
    }

    @Test
    void subFunctionJob() throws Exception {
        // The new group's id comes back in data.
        String group = send("/subFunction/saveGroup", "name", "t-a1 sg").getString("data");
        // Group names are unique.
        refused(send("/subFunction/saveGroup", "name", "t-a1 sg"));
        String s1 = send("/subFunction/save", "name", "t-a1 s1", "groupid", group).getString("data");
        String s2 = send("/subFunction/save", "name", "t-a1 s2", "groupid", group).getString("data");
        // Sub-function names are unique within a group.
        refused(send("/subFunction/save", "name", "t-a1 s1", "groupid", group));
        ok(send("/subFunction/save", "id", s2, "name", "t-a1 s2b", "groupid", group));
        JSONObject found = data("/subFunction/query", "filterParam", "name_LK_t-a1 s").getJSONObject(0);
        // The names are sorted because the query's order is not fixed by this test.
        assertEquals(List.of("t-a1 s1", "t-a1 s2b"), values(found.getJSONArray("children"), "name").stream().sorted().toList());
        ok(send("/subFunction/delete", "id", s1));
        ok(send("/subFunction/batchDelete", "ids", s2));
        // The group is still returned, now with no children.
        assertEquals(List.of(), values(data("/subFunction/query", "filterParam", "name_LK_t-a1 s").getJSONObject(0).getJSONArray("children"), "name"));
        // a group goes with its sub-functions
        ok(send("/subFunction/deleteGroup", "id", group));
        // Deleting the group left none of its sub-functions behind.
        assertEquals(0, count("sys_sub_function WHERE f_groupid = ?", group));
    }
}
