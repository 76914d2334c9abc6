/*
 * Drives the role endpoints over HTTP as the administrator, then checks the outcome both in the
 * JSON replies and straight in sys_role, sys_role_permission and sys_user_role through
 * JdbcTemplate. Roles are made with the role helper, which reads the new id back by name, and
 * children lists a parent's direct children in f_sort order, so sort, drag, rename and delete
 * effects are checked as whole sequences. Tests add and remove sys_user_role rows themselves to
 * switch the "已关联用户" refusal on and off. Names start with "t-" so filters such as name_LIKE_t-
 * match only test rows.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Job R15 (roles) and the rules it rests on: the tree and its names, sort and drag, uniqueness,
 * cascading deletes.
 */
class RoleJobsTest extends AdminProgramTest {

    /**
     * The id is read back from sys_role by name, not taken from the save reply, so every name
     * passed to this helper must be unique across the whole table.
     */
    private String role(String name, String pid, int type) throws Exception {
        ok(send("/role/save", "name", name, "pid", pid, "type", String.valueOf(type)));
        return column("SELECT f_id FROM sys_role WHERE f_name = ?", name);
    }

    /**
     * Only direct children (matched on f_pid) are returned, in f_sort order, so comparing with a
     * List checks both membership and position.
     */
    private List<String> children(String pid) {
        return jdbc.queryForList("SELECT f_name FROM sys_role WHERE f_pid = ? ORDER BY f_sort", String.class, pid);
    }

    @Test
    void roleJob() throws Exception {
        // In these tests pid "-1" puts a role at the top, type 0 is used for groups and type 1 for
        // plain roles.
        String group = role("t-组", "-1", 0);
        String reader = role("t-读者", group, 1);
        role("t-作者", group, 1);
        JSONObject root = byId(list(read("/role/queryTree", "filterParam", "name_LIKE_t-")), group);
        assertEquals(2, root.getJSONArray("children").size());
        // allname joins the ancestors' names and the role's own with "/": group t-组 and role t-读者
        // give "t-组/t-读者".
        assertEquals("t-组/t-读者", list(read("/role/queryList", "filterParam", "name_EQ_t-读者")).getJSONObject(0).getString("allname"));
        // Filters are joined with ";": name_LIKE_t- and type_EQ_1 match t-读者 and t-作者, so the
        // total is 2 while size 1 returns one record.
        JSONObject page = (JSONObject) ok(read("/role/queryPage", "filterParam", "name_LIKE_t-;type_EQ_1", "page", "1", "size", "1"));
        assertEquals(2, page.getIntValue("total"));
        assertEquals(1, page.getJSONArray("records").size());
        assertEquals(2, one(read("/role/findOne", "id", group)).getJSONArray("children").size());

        String permission = (String) ok(send("/permisson/save", "name", "t-查看"));
        // The same permission id is sent twice, yet only one permission comes back, so duplicates
        // in menuIds collapse to one link.
        ok(send("/role/saveRolePermissions", "id", reader, "menuIds", permission + "," + permission));
        JSONArray permissions = (JSONArray) ok(read("/role/permissions", "id", reader));
        assertEquals(1, permissions.size());
        assertEquals("t-查看", permissions.getJSONObject(0).getString("name"));

        // Links user '1' to the reader so that the delete below is refused until this row is
        // removed again.
        jdbc.update("INSERT INTO sys_user_role (f_id, f_userid, f_roleid) VALUES ('t-ur', '1', ?)", reader);
        assertEquals("admin", list(send("/role/users", "roleId", reader)).getJSONObject(0).getString("accout"));
        assertFailure(send("/role/delete", "id", reader), "已关联用户");
        jdbc.update("DELETE FROM sys_user_role WHERE f_id = 't-ur'");
        // Once unlinked, the batch delete removes the role and also its sys_role_permission rows.
        ok(send("/role/batchDelete", "ids", reader));
        assertEquals(List.of("t-作者"), children(group));
        assertEquals(0, count("sys_role_permission WHERE f_roleid = ?", reader));

        // top-level roles (no pid): a name taken at the top is refused, the next one goes last
        ok(send("/role/save", "name", "t-顶", "type", "0"));
        // A second top-level role with the same name is refused even though no pid is sent.
        assertFailure(send("/role/save", "name", "t-顶", "type", "0"), "已存在");
        ok(send("/role/save", "name", "t-顶2", "type", "0"));
        // The self-join passes only if t-顶2's f_sort is exactly one more than t-顶's, i.e. it was
        // appended last.
        assertEquals(1, count("sys_role a, sys_role b WHERE a.f_name = 't-顶' AND b.f_name = 't-顶2' AND b.f_sort = a.f_sort + 1"));
    }

    @Test
    void renameRenamesDescendantsAndUniqueness() throws Exception {
        String group = role("t-部门", "-1", 0);
        String team = role("t-小组", group, 0);
        String lead = role("t-组长", team, 1);
        // The same name under the same parent is refused, while the next line accepts it under a
        // different parent, so names are unique per parent.
        assertFailure(send("/role/save", "name", "t-小组", "pid", group, "type", "0"), "已存在");
        ok(send("/role/save", "name", "t-小组", "pid", team, "type", "0"));
        // Renaming the top group rewrites f_allname for every descendant, down to the grandchild
        // checked next.
        ok(send("/role/save", "id", group, "name", "t-处室", "pid", "-1", "type", "0"));
        assertEquals("t-处室/t-小组/t-组长", column("SELECT f_allname FROM sys_role WHERE f_id = ?", lead));
        // f_parents holds the ancestor ids joined with "/", without the "-1" root and without the
        // row's own id.
        assertEquals(group + "/" + team, column("SELECT f_parents FROM sys_role WHERE f_id = ?", lead));
        // Saving with an id that has no row fails with "不存在" instead of inserting a new role.
        assertFailure(send("/role/save", "id", "t-gone", "name", "t-gone", "pid", team, "type", "1"), "不存在");
    }

    @Test
    void sortAndDrag() throws Exception {
        String group = role("t-排序", "-1", 0);
        String a = role("t-a", group, 1);
        String b = role("t-b", group, 0);
        String c = role("t-c", group, 1);
        String leaf = role("t-leaf", b, 1);
        // With children a, b, c, flag 1 moves c to the front, giving c, a, b.
        ok(send("/role/sort", "id", c, "pid", group, "flag", "1"));
        assertEquals(List.of("t-c", "t-a", "t-b"), children(group));
        ok(send("/role/sort", "id", c, "pid", group, "flag", "3"));
        ok(send("/role/sort", "id", a, "pid", group, "flag", "4"));
        assertEquals(List.of("t-c", "t-b", "t-a"), children(group));
        // "after" places a right after the reference c; "before" on the next step places b right
        // before c.
        ok(send("/role/drag", "id", a, "refId", c, "type", "after"));
        assertEquals(List.of("t-c", "t-a", "t-b"), children(group));
        ok(send("/role/drag", "id", b, "refId", c, "type", "before"));
        assertEquals(List.of("t-b", "t-c", "t-a"), children(group));
        // moving a group under a role moves its descendants with it
        ok(send("/role/drag", "id", b, "refId", a, "type", "inner"));
        assertEquals(List.of("t-c", "t-a"), children(group));
        assertEquals(List.of("t-b"), children(a));
        // After the inner drag, leaf sits under group, a and b, so its level is 4, its parents are
        // the three ids and its allname is the four names.
        assertEquals("4|" + group + "/" + a + "/" + b + "|t-排序/t-a/t-b/t-leaf",
                column("SELECT f_level || '|' || f_parents || '|' || f_allname FROM sys_role WHERE f_id = ?", leaf));
    }

    @Test
    void deletingAGroupDeletesItsDescendants() throws Exception {
        String group = role("t-上级", "-1", 0);
        String sub = role("t-下级", group, 0);
        String member = role("t-成员", sub, 1);
        String permission = (String) ok(send("/permisson/save", "name", "t-权限"));
        ok(send("/role/saveRolePermissions", "id", member, "menuIds", permission));
        // a user on a later role keeps the whole group; a group and its child go in one batch
        String other = role("t-其他", sub, 1);
        jdbc.update("INSERT INTO sys_user_role (f_id, f_userid, f_roleid) VALUES ('t-ur', '1', ?)", other);
        // The user is on a grandchild role, two levels below group, and the refusal still applies;
        // the next check shows member's permissions were left untouched.
        assertFailure(send("/role/delete", "id", group), "已关联用户");
        assertEquals(1, count("sys_role_permission WHERE f_roleid = ?", member));
        jdbc.update("DELETE FROM sys_user_role WHERE f_id = 't-ur'");
        // Both a group and its own child are in one batch; afterwards all four roles and member's
        // permission rows are gone.
        ok(send("/role/batchDelete", "ids", group + "," + sub));
        assertEquals(0, count("sys_role WHERE f_id IN (?, ?, ?, ?)", group, sub, member, other));
        assertEquals(0, count("sys_role_permission WHERE f_roleid = ?", member));
    }
}
