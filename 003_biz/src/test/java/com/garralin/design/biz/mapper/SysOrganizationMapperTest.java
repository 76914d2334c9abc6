/*
 * Builds a four-node organization tree and assigns user mt-u to mt-o3. mt-o1 is the parent of
 * mt-o2 and mt-o3, and mt-o2 is the parent of mt-o4. The test then checks SysOrganizationMapper's
 * max-order, user-organization, subtree, name-search and ancestor queries.
 */
package com.garralin.design.biz.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garralin.design.biz.entity.SysOrganization;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SysOrganizationMapperTest extends MapperTestBase {

    @Autowired
    private SysOrganizationMapper mapper;

    @Test
    void orderUserOrgsSubtreesAndAncestors() {
        String cols = "f_id,f_name,f_pid,f_level,f_order";
        row("sys_organization", cols, "mt-o1", "mt-Top", "mt-root", 1, 1);
        row("sys_organization", cols, "mt-o2", "mt-Middle unit", "mt-o1", 2, 1);
        row("sys_organization", cols, "mt-o3", "mt-Other", "mt-o1", 2, 2);
        row("sys_organization", cols, "mt-o4", "mt-Leaf", "mt-o2", 3, 1);
        row("sys_user_organization", "f_id,f_userid,f_orgid", "mt-uo", "mt-u", "mt-o3");

        // The children of mt-o1 have f_order 1 and 2, giving 2. A parent with no children gives
        // null here, not 0.
        assertEquals(2, mapper.queryMaxOrderByPid("mt-o1"));
        assertNull(mapper.queryMaxOrderByPid("mt-none"));
        List<SysOrganization> userOrgs = mapper.queryUserOrgs("mt-u");
        assertEquals(list("mt-o3"), ids(userOrgs, SysOrganization::getId));
        assertEquals(2, userOrgs.get(0).getOrder());
        // The subtree includes the starting node itself plus descendants at any depth, so mt-o4
        // appears two levels down.
        assertEquals(list("mt-o1", "mt-o2", "mt-o3", "mt-o4"), ids(mapper.getOrgListById("mt-o1"), SysOrganization::getId));
        assertEquals(list("mt-o2", "mt-o4"), ids(mapper.getOrgListById("mt-o2"), SysOrganization::getId));
        // Only mt-o2's name contains "Middle", yet mt-o4 is returned too. A name match therefore
        // brings its whole subtree with it.
        assertEquals(list("mt-o2", "mt-o4"), ids(mapper.getOrgListByName("Middle"), SysOrganization::getId));
        // self first, then upwards; callers reverse it
        assertEquals(list("mt-o4", "mt-o2", "mt-o1"), ids(mapper.getAllParentOrg("mt-o4"), SysOrganization::getId));
    }
}
