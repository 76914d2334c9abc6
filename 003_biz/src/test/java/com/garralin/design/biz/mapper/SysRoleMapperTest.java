/*
 * Seeds role mt-r1 with two child roles, mt-r2 (sort 2) and mt-r3 (sort 1), and assigns both
 * children to mt-u. The test then checks the user's role list and a role's ancestor chain.
 */
package com.garralin.design.biz.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garralin.design.biz.entity.SysRole;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SysRoleMapperTest extends MapperTestBase {

    @Autowired
    private SysRoleMapper mapper;

    @Test
    void userRolesAndAncestors() {
        String cols = "f_id,f_name,f_pid,f_sort,f_type";
        row("sys_role", cols, "mt-r1", "Group", "0", 1, 0);
        row("sys_role", cols, "mt-r2", "Editor", "mt-r1", 2, 1);
        row("sys_role", cols, "mt-r3", "Viewer", "mt-r1", 1, 1);
        row("sys_user_role", "f_id,f_userid,f_roleid", "mt-ur2", "mt-u", "mt-r2");
        row("sys_user_role", "f_id,f_userid,f_roleid", "mt-ur3", "mt-u", "mt-r3");

        List<SysRole> roles = mapper.queryUserRoles("mt-u");
        // mt-r3 comes first, following sort 1 before sort 2 rather than insertion order.
        assertEquals(list("mt-r3", "mt-r2"), ids(roles, SysRole::getId));
        assertEquals(list("Viewer", "mt-r1"), list(roles.get(0).getName(), roles.get(0).getPid()));
        assertEquals(1, roles.get(0).getType());
        // The ancestor chain begins with the role itself, followed by its parent.
        assertEquals(list("mt-r2", "mt-r1"), ids(mapper.getAllParentRole("mt-r2"), SysRole::getId));
    }
}
