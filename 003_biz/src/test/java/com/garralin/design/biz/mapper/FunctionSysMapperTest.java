/*
 * Seeds four functions and one menu, then checks FunctionSysMapper's tree listing, detail lookup,
 * max-sort and menu-count queries against them. mt-f1 and mt-f2 sit under parent "1" in mt-a1,
 * mt-f3 sits under mt-f1, and mt-f4 belongs to mt-a2.
 */
package com.garralin.design.biz.mapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garralin.design.biz.dto.FunctionDTO;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class FunctionSysMapperTest extends MapperTestBase {

    @Autowired
    private FunctionSysMapper mapper;

    @Test
    void functionTreeInfoSortAndMenuCount() {
        String cols = "f_id,f_name,f_pid,f_appid,f_sort,f_nologin";
        row("sys_function", cols, "mt-f1", "F1", "1", "mt-a1", 2, 0);
        row("sys_function", cols, "mt-f2", "F2", "1", "mt-a1", 1, 0);
        row("sys_function", cols, "mt-f3", "F3", "mt-f1", "mt-a1", 5, 1);
        row("sys_function", cols, "mt-f4", "F4", "1", "mt-a2", 1, 0);
        // The only menu points at mt-f1. The menu-count checks below depend on that.
        row("sys_menu", "f_id,f_functionid", "mt-m1", "mt-f1");

        // children of one node inside one application, by sort
        assertEquals(list("mt-f2", "mt-f1"), ids(mapper.queryFunctionTree("1", "mt-a1"), FunctionDTO::getId));
        // The tree query returns mt-f2 (sort 1) before mt-f1 (sort 2). It leaves out mt-f3, which
        // has a different parent, and mt-f4, which is in a different application.
        FunctionDTO f3 = mapper.queryInfo("mt-f3");
        assertEquals(list("F3", "mt-f1", "mt-a1"), list(f3.getName(), f3.getPid(), f3.getAppId()));
        // The seeded f_nologin value of 1 comes back through getNoLogin.
        assertEquals(1, f3.getNoLogin());
        // mt-f1's only child, mt-f3, has sort 5. A parent with no children gives 0, not null.
        assertEquals(5, mapper.findMaxSort("mt-f1"));
        assertEquals(0, mapper.findMaxSort("mt-none"));
        // This counts menus whose function is any id in the list. mt-m1 references mt-f1, so the
        // result is 1; nothing references mt-f3, so that gives 0.
        assertEquals(1, mapper.queryRelateMenesCount(list("mt-f1", "mt-f2")));
        assertEquals(0, mapper.queryRelateMenesCount(list("mt-f3")));
    }
}
