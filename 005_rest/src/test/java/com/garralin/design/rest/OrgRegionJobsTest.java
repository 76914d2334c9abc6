/*
 * Drives the organisation and region endpoints of the management program over HTTP and checks both
 * the replies and the rows they leave. Each of the three organisation tests starts from saveTree,
 * which builds a four-node tree named with the t-m1 prefix and returns the root's id. orgId maps a
 * name back to the id the server generated, so the names must stay unique. values and sorted turn
 * a JSON array into a list of one field, sorted where the server's order is not what is being
 * checked. The region test seeds the administrative-division table directly, registers part of it
 * as regions, and then checks saving, paging and subtree deletion.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Jobs R13 (organisations) and R14 (regions, with the administrative divisions).
 */
class OrgRegionJobsTest extends MgmtProgramTest {

    /**
     * queryForObject throws unless exactly one organisation has this name.
     */
    private String orgId(String name) {
        return jdbc.queryForObject("SELECT f_id FROM sys_organization WHERE f_name = ?", String.class, name);
    }

    /**
     * A null array gives an empty list; otherwise each item must be a JSONObject.
     */
    private static List<String> values(JSONArray items, String field) {
        return items == null ? List.of() : items.stream().map(o -> ((JSONObject) o).getString(field)).collect(Collectors.toList());
    }

    private static List<String> sorted(List<String> items) {
        return items.stream().sorted().collect(Collectors.toList());
    }

    /** 省 > 市 > 区, 省 > 局 */
    private String saveTree() throws Exception {
        // The root is saved without a pid. Its generated id is then read back by name to parent
        // the next nodes.
        assertOk(post("/organization/save", "name", "t-m1 省", "desc", "top"));
        String root = orgId("t-m1 省");
        assertOk(post("/organization/save", "name", "t-m1 市", "pid", root));
        // batchSave takes a JSON array: the district goes under the city and the bureau under the
        // root. The root thus has two children and three descendants.
        assertOk(post("/organization/batchSave", "jsonOrgs",
                "[{\"name\":\"t-m1 区\",\"pid\":\"" + orgId("t-m1 市") + "\"},{\"name\":\"t-m1 局\",\"pid\":\"" + root + "\"}]"));
        return root;
    }

    @Test
    void organisationJob() throws Exception {
        String root = saveTree();
        // The name filter matches all four nodes, yet the tree has a single root whose direct
        // children are the city and the bureau.
        JSONObject tree = data("/organization/queryTree?filterParam=name_LK_t-m1").getJSONObject(0);
        assertEquals(root, tree.getString("id"));
        assertEquals(List.of("t-m1 局", "t-m1 市"), sorted(values(tree.getJSONArray("children"), "name")));
        // The root's two children get sort orders 1 and 2 in turn.
        assertEquals(List.of(1, 2), jdbc.queryForList("SELECT f_order FROM sys_organization WHERE f_pid = ? ORDER BY f_order", Integer.class, root));
        assertEquals(4, data("/organization/queryList?filterParam=name_LK_t-m1").size());
        // Page 2 of size 3 over 4 matches holds 4 - 3 = 1 record.
        JSONObject page = get("/organization/queryPage?page=2&size=3&filterParam=name_LK_t-m1").getJSONObject("data");
        assertEquals(4, page.getIntValue("total"));
        assertEquals(1, page.getJSONArray("records").size());
        assertEquals(2, get("/organization/findOne?id=" + root).getJSONObject("data").getJSONArray("children").size());
        assertOk(post("/organization/delete", "id", orgId("t-m1 局")));
        // ids is a comma-separated list. Once the bureau, district and city are gone, only the
        // root remains.
        assertOk(post("/organization/batchDelete", "ids", orgId("t-m1 区") + "," + orgId("t-m1 市")));
        assertEquals(1, data("/organization/queryList?filterParam=name_LK_t-m1").size());
    }

    @Test
    void treeCountsDescendantsAndRenameRewritesAllnames() throws Exception {
        String root = saveTree();
        String city = orgId("t-m1 市");
        JSONObject tree = data("/organization/queryTreeById?id=" + root).getJSONObject(0);
        // childCount counts all descendants: city, district and bureau make 3, not the 2 direct
        // children. The city alone has 1.
        assertEquals(3, tree.getIntValue("childCount"));
        // Index 0 is the city, the child with one descendant.
        JSONObject cityNode = tree.getJSONArray("children").getJSONObject(0);
        assertEquals(1, cityNode.getIntValue("childCount"));
        // allname is the path of names from the root, joined by /.
        assertEquals("t-m1 省/t-m1 市/t-m1 区", cityNode.getJSONArray("children").getJSONObject(0).getString("allname"));
        // Renaming the root and then the city rewrites the stored allname of the district below
        // them.
        assertOk(post("/organization/save", "id", root, "name", "t-m1 省2"));
        assertOk(post("/organization/save", "id", city, "name", "t-m1 市2", "pid", root));
        assertEquals("t-m1 省2/t-m1 市2/t-m1 区", jdbc.queryForObject("SELECT f_allname FROM sys_organization WHERE f_name = 't-m1 区'", String.class));
        // an edit keeps the organisation in its place; deleting one takes its sub-organisations
        assertOk(post("/organization/save", "id", orgId("t-m1 区"), "name", "t-m1 区", "pid", root));
        assertEquals(city, jdbc.queryForObject("SELECT f_pid FROM sys_organization WHERE f_name = 't-m1 区'", String.class));
        // Deleting the root removes all four nodes, so the filter finds none.
        assertOk(post("/organization/delete", "id", root));
        assertEquals(0, data("/organization/queryList?filterParam=name_LK_t-m1").size());
    }

    @Test
    void bindingAndUnbindingUsers() throws Exception {
        String root = saveTree();
        String city = orgId("t-m1 市");
        jdbc.update("INSERT INTO sys_user (f_id, f_name, f_accout) VALUES ('t-m1-u1', 't-m1 u1', 't-m1u1'), ('t-m1-u2', 't-m1 u2', 't-m1u2')");
        // Adding the same user twice still leaves a single binding.
        assertOk(post("/organization/addUser", "orgId", city, "userId", "t-m1-u1"));
        assertOk(post("/organization/addUser", "orgId", city, "userId", "t-m1-u1"));
        assertEquals(List.of("t-m1-u1"), values(post("/organization/users", "orgId", city).getJSONArray("data"), "id"));
        // bindUsers sets the root's users to the given list. After the second call only u2 remains
        // there; u1 is dropped from the root but stays on the city.
        assertOk(post("/organization/bindUsers", "orgId", root, "userIds", "t-m1-u1,t-m1-u2"));
        assertOk(post("/organization/bindUsers", "orgId", root, "userIds", "t-m1-u2"));
        assertEquals(List.of("t-m1-u2"), values(post("/organization/users", "orgId", root).getJSONArray("data"), "id"));
        JSONObject cityNode = data("/organization/queryTreeById?id=" + city).getJSONObject(0);
        assertEquals(List.of("t-m1-u1"), values(cityNode.getJSONArray("bindUsers"), "id"));
        // u2, bound to the root, is left out of nonOrgUsers; removing it from the root makes it
        // appear there again.
        assertFalse(values(data("/organization/nonOrgUsers"), "id").contains("t-m1-u2"));
        assertOk(post("/organization/removeUsers", "orgId", root, "userIds", "t-m1-u2"));
        assertTrue(values(data("/organization/nonOrgUsers"), "id").contains("t-m1-u2"));
        // an organisation with users cannot be deleted
        assertFailure(post("/organization/delete", "id", city), "已关联用户");
        // Once the city has no users, the same delete succeeds.
        assertOk(post("/organization/removeUsers", "orgId", city, "userIds", "t-m1-u1"));
        assertOk(post("/organization/delete", "id", city));
    }

    /**
     * Codes of the regions matching filter code_LK_99, sorted so that comparisons do not depend on
     * the server's order.
     */
    private List<String> regions() throws Exception {
        return sorted(values(data("/region/queryList?filterParam=code_LK_99"), "code"));
    }

    @Test
    void regionJob() throws Exception {
        // Seeds the division table: province 990000 with cities 990100 and 990200, and district
        // 990101 under 990100.
        jdbc.update("INSERT INTO sys_xzq_region (f_id, f_code, f_name, f_pcode, f_level) VALUES ('t-m1-x1', '990000', 't-m1 省', '', 1),"
                + " ('t-m1-x2', '990100', 't-m1 市', '990000', 2), ('t-m1-x3', '990101', 't-m1 区', '990100', 3), ('t-m1-x4', '990200', 't-m1 二市', '990000', 2)");
        // Only the direct children of 990000 come back, not the district.
        assertEquals(List.of("990100", "990200"), values(data("/region/queryXzqList?filterParam=pcode_EQ_990000"), "code"));
        JSONObject xzq = data("/region/queryXzqTree?filterParam=code_LK_99").getJSONObject(0);
        assertEquals("990101", xzq.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("code"));
        // Registering from 990000 returns the registered root with its two cities as children.
        JSONObject registered = data("/region/registerRegionByXzq?rootCode=990000").getJSONObject(0);
        assertEquals(List.of("990100", "990200"), values(registered.getJSONArray("children"), "code"));
        assertOk(post("/region/save", "code", "990102", "name", "t-m1 新区", "pcode", "990100"));
        // A second region with code 990102 is refused.
        assertFailure(post("/region/save", "regionCode", "990102", "name", "t-m1 重复"), "已存在");
        // The registered city is found by the division row's id t-m1-x2. Its children, the old
        // district and the new 990102, both have level 3.
        JSONObject city = get("/region/findOne?id=t-m1-x2").getJSONObject("data");
        assertEquals(List.of("3", "3"), values(city.getJSONArray("children"), "level"));
        assertEquals(1, data("/region/queryTree?filterParam=code_LK_99").size());
        // Four registered regions plus 990102 make five; paging by 2 still reports a total of 5.
        assertEquals(5, regions().size());
        assertEquals(5, get("/region/queryPage?page=1&size=2&filterParam=code_LK_99").getJSONObject("data").getIntValue("total"));
        // deleting a city takes its subtree, not its siblings
        assertOk(post("/region/delete", "id", "t-m1-x2"));
        // 990100, 990101 and 990102 are gone, while 990000 and 990200 stay.
        assertEquals(List.of("990000", "990200"), regions());
        assertOk(post("/region/batchDelete", "ids", "t-m1-x4"));
        assertEquals(1, regions().size());
        // registering again replaces the custom regions under the root
        get("/region/registerRegionByXzq?rootCode=990000");
        assertEquals(4, regions().size());
        // a root registered from a city goes with its own subtree only
        get("/region/registerRegionByXzq?rootCode=990100");
        assertOk(post("/region/delete", "id", "t-m1-x2"));
        assertEquals(List.of("990000", "990200"), regions());
    }
}
