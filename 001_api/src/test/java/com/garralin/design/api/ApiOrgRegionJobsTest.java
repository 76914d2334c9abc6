/*
 * Drives the organisation and region endpoints as the administrator and checks both the replies
 * and the rows left in PostgreSQL. The organisation tests build a four-node tree through save and
 * batchSave, then query, rename, bind users and delete it. The region tests seed sys_xzq_region
 * directly with codes beginning with 98, register regions from those divisions and send them
 * through an Excel export and import. Every row the tests create carries the 't-a1' name prefix, a
 * 't-a1-' id or a 98 code, and clean() deletes by exactly those patterns.
 */
package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Jobs A14 (organisations) and A18 (regions), with their rules: descendant counts and full names,
 * user bindings, the Excel round trip.
 */
class ApiOrgRegionJobsTest extends ApiMgmtTest {

    @Override
    protected void clean() {
        // Bindings go first, so no link is left pointing at an organisation or user that is
        // removed below.
        jdbc.update("DELETE FROM sys_user_organization WHERE f_userid LIKE 't-a1-%'");
        jdbc.update("DELETE FROM sys_organization WHERE f_name LIKE 't-a1 %'");
        jdbc.update("DELETE FROM sys_user WHERE f_id LIKE 't-a1-u%'");
        // Code prefix 98 covers both the seeded divisions and the regions registered or saved from
        // them.
        jdbc.update("DELETE FROM sys_region WHERE f_code LIKE '98%'");
        jdbc.update("DELETE FROM sys_xzq_region WHERE f_code LIKE '98%'");
    }

    private String org(String name) {
        return idOf("sys_organization", name);
    }

    /** 省 > 市 > 区, 省 > 局 */
    private String saveTree() throws Exception {
        // Each parent is saved before its children because a child's pid needs the parent's id,
        // which is read back by name.
        ok(send("/organization/save", "name", "t-a1 省"));
        String root = org("t-a1 省");
        ok(send("/organization/save", "name", "t-a1 市", "pid", root));
        // batchSave takes a JSON array of {name, pid} objects, here 区 under 市 and 局 under the
        // root.
        ok(send("/organization/batchSave", "jsonOrgs",
                "[{\"name\":\"t-a1 区\",\"pid\":\"" + org("t-a1 市") + "\"},{\"name\":\"t-a1 局\",\"pid\":\"" + root + "\"}]"));
        return root;
    }

    @Test
    void organisationJob() throws Exception {
        String root = saveTree();
        JSONObject tree = data("/organization/queryTree", "filterParam", MINE).getJSONObject(0);
        // The root 省 has two direct children, 市 and 局.
        assertEquals(2, tree.getJSONArray("children").size());
        JSONObject all = data("/organization/queryAllTree", "filterParam", "name_EQ_t-a1 区").getJSONObject(0);
        // Filtering on 区 still returns the path from the root, so the assertion walks 省 > 市 > 区.
        assertEquals("t-a1 区", all.getJSONArray("children").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"));
        JSONObject byName = data("/organization/queryTreeByName", "name", "t-a1 市").getJSONObject(0);
        assertEquals(List.of("t-a1 区"), values(byName.getJSONArray("children"), "name"));
        assertEquals(4, data("/organization/queryList", "filterParam", MINE).size());
        JSONObject page = fetch("/organization/queryPage", "page", "2", "size", "3", "filterParam", MINE).getJSONObject("data");
        // Page 2 of size 3 over 4 rows reports a total of 4 and holds 4 - 3 = 1 record.
        assertEquals(List.of(4, 1), List.of(page.getIntValue("total"), page.getJSONArray("records").size()));
        assertEquals(4, fetch("/organization/queryCount", "filterParam", MINE).getIntValue("data"));
        // findOne returns only direct children: 市 and 局.
        assertEquals(2, fetch("/organization/findOne", "id", root).getJSONObject("data").getJSONArray("children").size());
        ok(send("/organization/delete", "id", org("t-a1 局")));
        ok(send("/organization/batchDelete", "ids", org("t-a1 区") + "," + org("t-a1 市")));
        assertEquals(List.of("t-a1 省"), values(data("/organization/queryList", "filterParam", MINE), "name"));
    }

    @Test
    void treeCountsDescendantsAndRenameSavesFullNames() throws Exception {
        String root = saveTree();
        JSONObject tree = data("/organization/queryTreeById", "id", root).getJSONObject(0);
        // childCount counts all descendants: the root has 市, 区 and 局, which is 3, while 市 has only
        // 区, which is 1.
        assertEquals(3, tree.getIntValue("childCount"));
        assertEquals(1, tree.getJSONArray("children").getJSONObject(0).getIntValue("childCount"));
        ok(send("/organization/save", "id", root, "name", "t-a1 省2"));
        ok(send("/organization/save", "id", org("t-a1 市"), "name", "t-a1 市2", "pid", root));
        // Renaming both ancestors rebuilds the grandchild's f_allname, joining the names with '/'.
        assertEquals("t-a1 省2/t-a1 市2/t-a1 区", jdbc.queryForObject("SELECT f_allname FROM sys_organization WHERE f_name = 't-a1 区'", String.class));
        // an edit keeps the organisation in its place; deleting one takes its sub-organisations
        ok(send("/organization/save", "id", org("t-a1 区"), "name", "t-a1 区", "pid", root));
        // f_pid is still 市2's id even though the root's id was sent as pid.
        assertEquals(org("t-a1 市2"), jdbc.queryForObject("SELECT f_pid FROM sys_organization WHERE f_name = 't-a1 区'", String.class));
        ok(send("/organization/delete", "id", root));
        // Deleting the root removed all four organisations.
        assertEquals(0, data("/organization/queryList", "filterParam", MINE).size());
    }

    @Test
    void bindingUsers() throws Exception {
        String root = saveTree();
        String city = org("t-a1 市");
        // The ids of these users start with 't-a1-u', so clean() removes them.
        jdbc.update("INSERT INTO sys_user (f_id, f_name, f_accout) VALUES ('t-a1-u1', 't-a1 u1', 't-a1u1'), ('t-a1-u2', 't-a1 u2', 't-a1u2')");
        ok(send("/organization/addUser", "orgId", city, "userId", "t-a1-u1"));
        // Adding the same user twice still leaves a single binding.
        ok(send("/organization/addUser", "orgId", city, "userId", "t-a1-u1"));
        assertEquals(List.of("t-a1-u1"), values(send("/organization/users", "orgId", city).getJSONArray("data"), "id"));
        ok(send("/organization/bindUsers", "orgId", root, "userIds", "t-a1-u1,t-a1-u2"));
        ok(send("/organization/bindUsers", "orgId", root, "userIds", "t-a1-u2"));
        // bindUsers replaces the organisation's user set: after the second call only u2 is bound
        // to the root.
        assertEquals(List.of("t-a1-u2"), values(send("/organization/users", "orgId", root).getJSONArray("data"), "id"));
        // Binding users to the root did not change the city's own binding of u1.
        assertEquals(List.of("t-a1-u1"), values(data("/organization/queryTreeById", "id", city).getJSONObject(0).getJSONArray("bindUsers"), "id"));
        // nonOrgUsers lists users with no organisation: u2 leaves that list while it is bound and
        // reappears after removeUsers.
        assertFalse(ids("/organization/nonOrgUsers").contains("t-a1-u2"));
        ok(send("/organization/removeUsers", "orgId", root, "userIds", "t-a1-u2"));
        assertTrue(ids("/organization/nonOrgUsers").contains("t-a1-u2"));
        // an organisation with users cannot be deleted
        assertTrue(send("/organization/delete", "id", city).getString("message").contains("已关联用户"));
        ok(send("/organization/removeUsers", "orgId", city, "userIds", "t-a1-u1"));
        ok(send("/organization/delete", "id", city));
    }

    private void seedDivisions() {
        // The division tree is 980000 (level 1, empty pcode) with cities 980100 and 980200 (level
        // 2), and district 980101 under 980100.
        jdbc.update("INSERT INTO sys_xzq_region (f_id, f_code, f_name, f_pcode, f_level) VALUES ('t-a1-x1', '980000', 't-a1 省', '', 1),"
                + " ('t-a1-x2', '980100', 't-a1 市', '980000', 2), ('t-a1-x3', '980101', 't-a1 区', '980100', 3), ('t-a1-x4', '980200', 't-a1 二市', '980000', 2)");
    }

    private List<String> regions() throws Exception {
        // Lists the codes of the registered regions that start with 98.
        return values(data("/region/queryList", "filterParam", "code_LK_98"), "code");
    }

    @Test
    void regionJob() throws Exception {
        seedDivisions();
        // Divisions are filtered by parent code, which gives the province's two cities.
        assertEquals(List.of("980100", "980200"), values(data("/region/queryXzqList", "filterParam", "pcode_EQ_980000"), "code"));
        assertEquals(2, data("/region/queryXzqTree", "filterParam", "code_LK_98").getJSONObject(0).getJSONArray("children").size());
        // Registering from 980000 copies that division subtree into regions; the reply's root
        // lists both cities.
        JSONObject registered = data("/region/registerRegionByXzq", "rootCode", "980000").getJSONObject(0);
        assertEquals(List.of("980100", "980200"), values(registered.getJSONArray("children"), "code"));
        ok(send("/region/save", "code", "980102", "name", "t-a1 新区", "pcode", "980100"));
        // A second save that passes the same code through the regionCode parameter is refused.
        refused(send("/region/save", "regionCode", "980102", "name", "t-a1 重复"));
        // Looking up id t-a1-x2 finds region 980100, so the registered region keeps the division's
        // id; its children now include the saved 980102.
        assertEquals(List.of("980101", "980102"), values(fetch("/region/findOne", "id", "t-a1-x2").getJSONObject("data").getJSONArray("children"), "code"));
        assertEquals(1, data("/region/queryTree", "filterParam", "code_LK_98").size());
        JSONObject all = data("/region/queryAllTree", "filterParam", "code_EQ_980102").getJSONObject(0);
        assertEquals(List.of("980100"), values(all.getJSONArray("children"), "code"));
        // Five regions in total: the four registered divisions plus 980102.
        assertEquals(List.of("980000", "980100", "980101", "980102", "980200"), regions());
        // total counts every match (5) regardless of the page size of 2.
        assertEquals(5, fetch("/region/queryPage", "page", "1", "size", "2", "filterParam", "code_LK_98").getJSONObject("data").getIntValue("total"));
        // deleting a city takes its subtree, not its siblings
        ok(send("/region/delete", "id", "t-a1-x2"));
        // Deleting 980100 also removed 980101 and 980102.
        assertEquals(List.of("980000", "980200"), regions());
        ok(send("/region/batchDelete", "ids", "t-a1-x4"));
        assertEquals(List.of("980000"), regions());
        // a root registered from a city goes with its own subtree only
        data("/region/registerRegionByXzq", "rootCode", "980100");
        ok(send("/region/delete", "id", "t-a1-x2"));
        assertEquals(List.of("980000"), regions());
    }

    @Test
    void excelRoundTrip() throws Exception {
        seedDivisions();
        // The export is read as raw bytes; the token goes in the query because this is a GET.
        byte[] sheet = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/region/excelOutput?rootCode=980000&token=" + token)).build(),
                HttpResponse.BodyHandlers.ofByteArray()).body();
        // The divisions are removed so that only the import can bring them back.
        jdbc.update("DELETE FROM sys_xzq_region WHERE f_code LIKE '98%'");
        // The multipart body is built by hand with boundary "b" and the file part named
        // multipartFile.
        HttpRequest.BodyPublisher body = HttpRequest.BodyPublishers.concat(
                HttpRequest.BodyPublishers.ofString("--b\r\nContent-Disposition: form-data; name=\"multipartFile\"; filename=\"r.xls\"\r\n\r\n"),
                HttpRequest.BodyPublishers.ofByteArray(sheet), HttpRequest.BodyPublishers.ofString("\r\n--b--\r\n"));
        ok(json(client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/region/excelImport?token=" + token))
                .header("Content-Type", "multipart/form-data; boundary=b").POST(body).build(), HttpResponse.BodyHandlers.ofString())));
        // Each imported row is compared as "code name level", in code order.
        assertEquals(List.of("980000 t-a1 省 1", "980100 t-a1 市 2", "980101 t-a1 区 3", "980200 t-a1 二市 2"), jdbc.queryForList(
                "SELECT f_code || ' ' || f_name || ' ' || f_level FROM sys_xzq_region WHERE f_code LIKE '98%' ORDER BY f_code", String.class));
        // the imported divisions are registered as regions under the highest one
        assertEquals(List.of("980000", "980100", "980101", "980200"), regions());
    }
}
