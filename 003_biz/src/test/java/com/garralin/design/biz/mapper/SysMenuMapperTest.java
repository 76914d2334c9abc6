/*
 * Both tests share one fixture. Five menus in system mt-s1 differ in parent, sort, f_group and
 * function link, and two functions differ in f_nologin. User mt-u reaches mt-m1 and mt-m4 through
 * role mt-r, permission mt-p and sys_permission_menu, and reaches mt-m2 directly through
 * sys_role_menu. Each SysMenuMapper query is then checked for which of these menus it picks out.
 */
package com.garralin.design.biz.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.vo.SysMenuVO;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SysMenuMapperTest extends MapperTestBase {

    @Autowired
    private SysMenuMapper mapper;

    /**
     * This runs before each test inside that test's rolled-back transaction, so every test starts
     * from the same rows.
     */
    @BeforeEach
    void rows() {
        String cols = "f_id,f_name,f_pid,f_sort,f_systemid,f_group,f_functionid";
        row("sys_menu", cols, "mt-m1", "M1", "1", 1, "mt-s1", 0, null);
        row("sys_menu", cols, "mt-m2", "M2", "mt-m1", 2, "mt-s1", 0, null);
        row("sys_menu", cols, "mt-m3", "M3", "1", 3, "mt-s1", 0, "mt-f1");
        row("sys_menu", cols, "mt-m4", "M4", "1", 4, "mt-s1", 1, null);
        row("sys_menu", cols, "mt-m5", "M5", "1", 5, "mt-s1", 0, "mt-f2");
        row("sys_function", "f_id,f_nologin", "mt-f1", 1);
        row("sys_function", "f_id,f_nologin", "mt-f2", 0);
        row("sys_user_role", "f_id,f_userid,f_roleid", "mt-ur", "mt-u", "mt-r");
        row("sys_role_permission", "f_id,f_roleid,f_permissionid", "mt-rp", "mt-r", "mt-p");
        row("sys_permission_menu", "f_id,f_permissionid,f_menuid", "mt-pm1", "mt-p", "mt-m1");
        row("sys_permission_menu", "f_id,f_permissionid,f_menuid", "mt-pm4", "mt-p", "mt-m4");
        row("sys_role_menu", "f_id,f_roleid,f_menuid", "mt-rm", "mt-r", "mt-m2");
    }

    @Test
    void userMenusByPermissionRoleAndNoLogin() {
        // permission route, filtered by system and group
        List<SysMenu> byPermission = mapper.queryUserSystemMenu("mt-u", "mt-s1", 0);
        // mt-m4 drops out because its f_group is 1. mt-m2 drops out because it is reached only
        // through sys_role_menu and not through the permission chain.
        assertEquals(list("mt-m1"), ids(byPermission, SysMenu::getId));
        assertEquals(list("M1", "mt-s1"), list(byPermission.get(0).getName(), byPermission.get(0).getSystemId()));
        assertEquals(0, byPermission.get(0).getGroup());
        // The same permission chain filtered to group 1 leaves only mt-m4.
        assertEquals(list("mt-m4"), ids(mapper.queryUserSystemMenu("mt-u", "mt-s1", 1), SysMenu::getId));
        // The role route finds only mt-m2, the single menu linked in sys_role_menu.
        assertEquals(list("mt-m2"), ids(mapper.queryUserSystemMenuByRole("mt-u", "mt-s1", 0), SysMenu::getId));
        // mt-m3 and mt-m5 both carry a function, but only mt-f1 has f_nologin 1, so only mt-m3
        // qualifies.
        List<SysMenu> noLogin = mapper.querySystemMenuNoLogin("mt-s1", 0);
        assertEquals(list("mt-m3"), ids(noLogin, SysMenu::getId));
        assertEquals("mt-f1", noLogin.get(0).getFunctionId());
        // A single mt-s1 entry is expected. An unknown user gives an empty list, not null.
        assertEquals(list("mt-s1"), mapper.queryUserMenuSystemId("mt-u"));
        assertEquals(list(), mapper.queryUserMenuSystemId("mt-nobody"));
    }

    @Test
    void roleMenuVOsAndMenusByIds() {
        // For role mt-r the VO list combines the permission menus mt-m1 and mt-m4 with the role
        // menu mt-m2. They come back in the order of their sort values 1, 2, 4.
        List<SysMenuVO> vos = mapper.getSysMenuVO(list("mt-r"));
        assertEquals(list("mt-m1", "mt-m2", "mt-m4"), ids(vos, SysMenuVO::getId));
        // The ids helper is reused here to pull each pid: mt-m2 sits under mt-m1, the others under
        // "1".
        assertEquals(list("1", "mt-m1", "1"), ids(vos, SysMenuVO::getPid));
        assertEquals(2, vos.get(1).getSort());
        // The ids are requested as mt-m5, mt-m3 and returned as mt-m3, mt-m5, so the result does
        // not follow the argument order.
        assertEquals(list("mt-m3", "mt-m5"), ids(mapper.queryByIds(list("mt-m5", "mt-m3")), SysMenu::getId));
    }
}
