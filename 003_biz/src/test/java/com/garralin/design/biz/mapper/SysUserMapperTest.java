/*
 * Two tests on SysUserMapper. The first links only mt-u1 to role mt-r and organization mt-o, then
 * checks the role, organization, all-in-organization and outside-organization user lists. The
 * second gives mt-u1 two roles and checks that getSysUserVO nests them, with an empty list for the
 * role-less mt-u2.
 */
package com.garralin.design.biz.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.vo.SysRoleVO;
import com.garralin.design.biz.vo.SysUserVO;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SysUserMapperTest extends MapperTestBase {

    @Autowired
    private SysUserMapper mapper;

    @Test
    void usersByRoleAndOrg() {
        // f_accout is the column name as the schema spells it; getAccout reads it back.
        row("sys_user", "f_id,f_name,f_accout,f_status", "mt-u1", "u1", "acc1", 1);
        row("sys_user", "f_id,f_name,f_accout,f_status", "mt-u2", "u2", "acc2", 1);
        row("sys_user_role", "f_id,f_userid,f_roleid", "mt-ur", "mt-u1", "mt-r");
        row("sys_user_organization", "f_id,f_userid,f_orgid", "mt-uo", "mt-u1", "mt-o");

        List<SysUser> byRole = mapper.queryRolerUsers("mt-r");
        assertEquals(list("mt-u1"), ids(byRole, SysUser::getId));
        assertEquals(list("u1", "acc1"), list(byRole.get(0).getName(), byRole.get(0).getAccout()));
        // The cast makes the expected value a short so it is compared with the status as a short.
        assertEquals((short) 1, byRole.get(0).getStatus());
        assertEquals(list("mt-u1"), ids(mapper.queryOrgUsers("mt-o"), SysUser::getId));
        // These use contains checks because the database may hold other users besides the two
        // seeded here.
        List<String> inOrgs = ids(mapper.queryAllOrgUsers(), SysUser::getId);
        List<String> outside = ids(mapper.queryAllNonOrgUsers(), SysUser::getId);
        assertTrue(inOrgs.contains("mt-u1") && !inOrgs.contains("mt-u2"));
        assertTrue(outside.contains("mt-u2") && !outside.contains("mt-u1"));
    }

    @Test
    void userVOCollectsRoles() {
        row("sys_user", "f_id,f_name,f_aname,f_catalog", "mt-u1", "u1", "User One", 3);
        // mt-u2 gets no sys_user_role rows, which sets up the empty-list check at the end.
        row("sys_user", "f_id,f_name", "mt-u2", "u2");
        row("sys_role", "f_id,f_name,f_sort", "mt-r1", "Role1", 1);
        row("sys_role", "f_id,f_name,f_sort", "mt-r2", "Role2", 2);
        row("sys_user_role", "f_id,f_userid,f_roleid", "mt-ur1", "mt-u1", "mt-r1");
        row("sys_user_role", "f_id,f_userid,f_roleid", "mt-ur2", "mt-u1", "mt-r2");

        SysUserVO vo = mapper.getSysUserVO("mt-u1");
        assertEquals(list("mt-u1", "u1", "User One"), list(vo.getId(), vo.getName(), vo.getAname()));
        assertEquals(3, vo.getCatalog());
        // The nested roles come back as mt-r1 then mt-r2, matching their sort values 1 and 2.
        assertEquals(list("mt-r1", "mt-r2"), ids(vo.getRoleVOList(), SysRoleVO::getId));
        assertEquals(list("Role1", "Role2"), ids(vo.getRoleVOList(), SysRoleVO::getName));
        // A user without roles still gets a role list, empty and not null.
        assertTrue(mapper.getSysUserVO("mt-u2").getRoleVOList().isEmpty());
    }
}
