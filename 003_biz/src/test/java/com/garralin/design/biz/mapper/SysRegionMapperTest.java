/*
 * Seeds a three-level region tree linked by code rather than id. mt4301 and mt4302 have f_pcode
 * mt43, and mt430101 has f_pcode mt4301. User mt-u is attached through the region code mt4301. The
 * test then checks the user, subtree and ancestor queries of SysRegionMapper.
 */
package com.garralin.design.biz.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garralin.design.biz.entity.SysRegion;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class SysRegionMapperTest extends MapperTestBase {

    @Autowired
    private SysRegionMapper mapper;

    @Test
    void userRegionsSubtreeAndAncestors() {
        String cols = "f_id,f_code,f_regioncode,f_name,f_pcode,f_level";
        row("sys_region", cols, "mt-r1", "mt43", "mt43", "Province", "0", 1);
        row("sys_region", cols, "mt-r2", "mt4301", "mt4301", "City", "mt43", 2);
        row("sys_region", cols, "mt-r3", "mt430101", "mt430101", "County", "mt4301", 3);
        row("sys_region", cols, "mt-r4", "mt4302", "mt4302", "City 2", "mt43", 2);
        row("sys_user_region", "f_id,f_userid,f_regioncode", "mt-ur", "mt-u", "mt4301");

        List<SysRegion> userRegions = mapper.queryUserRegions("mt-u");
        // The user link holds a region code, so the match is by code. Here f_code and f_regioncode
        // are equal for every row.
        assertEquals(list("mt4301"), ids(userRegions, SysRegion::getCode));
        assertEquals(list("City", "mt43", "mt4301"), list(userRegions.get(0).getName(), userRegions.get(0).getPcode(), userRegions.get(0).getRegionCode()));
        // deepest first; the callers reverse it to read from the region itself downwards
        assertEquals(list("mt430101", "mt4302", "mt4301", "mt43"), ids(mapper.getRegionListByCode("mt43"), SysRegion::getCode));
        // The ancestor chain starts with the region itself and climbs by f_pcode to mt43.
        assertEquals(list("mt430101", "mt4301", "mt43"), ids(mapper.getAllParentRegion("mt430101"), SysRegion::getCode));
    }
}
