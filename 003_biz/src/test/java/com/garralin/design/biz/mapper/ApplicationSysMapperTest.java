/*
 * Checks two ApplicationSysMapper queries against the real tables. Two applications are seeded,
 * and only mt-a1 is linked to group mt-g1 through sys_application_group. The grouped application
 * must then drop out of the no-group list and be the single member of mt-g1.
 */
package com.garralin.design.biz.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garralin.design.biz.entity.SysApplication;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ApplicationSysMapperTest extends MapperTestBase {

    @Autowired
    private ApplicationSysMapper mapper;

    @Test
    void appsWithAndWithoutGroup() {
        row("sys_application", "f_id,f_appid,f_name,f_sort", "mt-a1", "app1", "A1", 1);
        row("sys_application", "f_id,f_appid,f_name,f_sort", "mt-a2", "app2", "A2", 2);
        row("sys_application_group", "f_id,f_appid,f_groupid", "mt-ag1", "mt-a1", "mt-g1");

        // This checks membership instead of an exact list because the database may already hold
        // other applications without a group.
        List<String> noGroup = ids(mapper.queryAppNoGroup(), SysApplication::getId);
        assertTrue(noGroup.contains("mt-a2"));
        assertFalse(noGroup.contains("mt-a1"));

        List<SysApplication> inGroup = mapper.queryAppsByGroupId("mt-g1");
        assertEquals(1, inGroup.size());
        SysApplication app = inGroup.get(0);
        // The inserted sys_application row sets no group column, so mt-g1 on the result has to
        // come from the link row.
        assertEquals(list("mt-a1", "app1", "A1", "mt-g1"), list(app.getId(), app.getAppId(), app.getName(), app.getGroupId()));
    }
}
