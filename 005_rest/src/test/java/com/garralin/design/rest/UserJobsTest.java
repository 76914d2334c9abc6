/*
 * Exercises the user endpoints: create, page, relations, password, batch save and delete; the
 * Excel template, import and export; account uniqueness; removal of linked rows on delete; and
 * self-registration. Before each test one role, one organisation and one region are inserted with
 * SQL, and RELATIONS names those three so a save can link a user to them. Helpers such as post,
 * get, upload, download, userId, data, only and appLogin come from MgmtProgramTest. Passwords go
 * to save and import in plain text, while login and setPassword take MD5 hex, computed here with
 * Hutool's SecureUtil.md5.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import static cn.hutool.crypto.SecureUtil.md5;

import cn.hutool.poi.excel.ExcelReader;
import cn.hutool.poi.excel.ExcelUtil;
import cn.hutool.poi.excel.ExcelWriter;

/**
 * Jobs R11 (users, with the Excel import, export and template) and R12 (registration).
 */
class UserJobsTest extends MgmtProgramTest {

    /**
     * otherParams JSON for save: role ids, organisation ids and region codes; 990000 is the seeded
     * region's f_code, not its f_id.
     */
    private static final String RELATIONS = "{\"roles\":[\"t-m1-r1\"],\"organizations\":[\"t-m1-o1\"],\"regions\":[\"990000\"]}";

    @BeforeEach
    void relations() {
        // The t-m1 prefix on names and accounts is what the LK filters in the tests match on.
        jdbc.update("INSERT INTO sys_role (f_id, f_name, f_level, f_type, f_sort) VALUES ('t-m1-r1', 't-m1 role', 1, 1, 1)");
        jdbc.update("INSERT INTO sys_organization (f_id, f_name, f_pid, f_level, f_parents, f_allname, f_order) VALUES ('t-m1-o1', 't-m1 org', '0', 1, '', 't-m1 org', 1)");
        jdbc.update("INSERT INTO sys_region (f_id, f_code, f_name, f_level) VALUES ('t-m1-g1', '990000', 't-m1 region', 1)");
    }

    @Test
    void userJob() throws Exception {
        assertOk(post("/user/save", "name", "t-m1 ww", "accout", "t-m1ww", "tel", "13900000001", "password", "Pw@123",
                "status", "1", "otherParams", RELATIONS));
        String id = userId("t-m1ww");
        // total counts the matching users, so 1 shows a single t-m1ww; the record's roleNames
        // reflects RELATIONS.
        JSONObject page = get("/user/queryPage?page=1&size=5&filterParam=accout_EQ_t-m1ww").getJSONObject("data");
        assertEquals(1, page.getIntValue("total"));
        assertEquals("[\"t-m1 role\"]", page.getJSONArray("records").getJSONObject(0).getString("roleNames"));
        assertEquals("t-m1-r1", only(post("/user/roles", "id", id)).getString("id"));
        assertEquals("t-m1-o1", only(post("/user/orgs", "id", id)).getString("id"));
        assertEquals("990000", only(post("/user/regions", "id", id)).getString("code"));
        // the new user logs in with the password sent at save (stored as its MD5)
        JSONObject info = json(get(browser(), "/user/getUserInfoByToken?token=" + appLogin("t-m1ww", md5("Pw@123")))).getJSONObject("data");
        // regionCode in the token's user info is the code from RELATIONS, and roleVOList holds the
        // linked role.
        assertEquals("990000", info.getString("regionCode"));
        assertEquals("t-m1-r1", info.getJSONArray("roleVOList").getJSONObject(0).getString("id"));
        // setPassword takes the MD5 itself, unlike save, and a login with the new hash must then
        // succeed.
        assertOk(post("/user/setPassword", "userId", id, "password", md5("New@123")));
        assertNotNull(appLogin("t-m1ww", md5("New@123")));
        // An empty roles list in otherParams clears the user's roles.
        assertOk(post("/user/upRoles", "id", id, "otherParams", "{\"roles\":[]}"));
        assertEquals(0, post("/user/roles", "id", id).getJSONArray("data").size());
        assertOk(post("/user/batchSave", "usersJson", "[{\"name\":\"t-m1 a\",\"accout\":\"t-m1a\",\"tel\":\"1\"},{\"name\":\"t-m1 b\",\"accout\":\"t-m1b\",\"tel\":\"2\"}]"));
        // accout_LK_t-m1 matches t-m1ww plus the two batch-saved users, giving 3.
        assertEquals(3, data("/user/queryList?filterParam=accout_LK_t-m1").size());
        assertOk(post("/user/delete", "id", id));
        assertOk(post("/user/batchDelete", "ids", userId("t-m1a") + "," + userId("t-m1b")));
        // After the single and the batch delete, none of the three is left.
        assertEquals(0, data("/user/queryList?filterParam=accout_LK_t-m1").size());
    }

    /**
     * Columns the import template must contain; sheet writes its rows in this order.
     */
    private static final List<Object> HEAD = List.of("name", "accout", "tel", "password", "status");

    /** An import file with the template's columns HEAD, one user per "name,accout,tel" */
    private static byte[] sheet(String... users) {
        // true selects the xlsx format in Hutool's writer.
        ExcelWriter writer = ExcelUtil.getWriter(true);
        writer.writeHeadRow(HEAD);
        for (String user : users) {
            // Each row is the caller's three fields plus the fixed password Imp@123 and status 1;
            // the limit -1 keeps empty fields, so ",t-m1bad,1" still gives five cells with an
            // empty name.
            writer.writeRow(List.of((Object[]) (user + ",Imp@123,1").split(",", -1)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.flush(out, true);
        return out.toByteArray();
    }

    @Test
    void excelJob() throws Exception {
        // The template must carry the HEAD columns and otherParams, and no data: its one row is
        // the header.
        ExcelReader template = ExcelUtil.getReader(new ByteArrayInputStream(download("/user/exportTemplate")));
        List<Object> head = template.readRow(0);
        assertTrue(head.containsAll(HEAD) && head.contains("otherParams"), head.toString());
        assertEquals(1, template.getRowCount());
        JSONObject imported = upload("/user/import", "u.xlsx", sheet("t-m1 imp,t-m1imp,137"));
        // The import answers with a message in data; 导入成功 marks success.
        assertTrue(imported.getString("data").contains("导入成功"), imported.toJSONString());
        // The imported plain password logs in by its MD5, as with save.
        assertNotNull(appLogin("t-m1imp", md5("Imp@123")));
        // readAll maps each data row by the header, so the exported name is read by column key.
        List<Map<String, Object>> exported = ExcelUtil.getReader(new ByteArrayInputStream(
                download("/user/export?filterParam=accout_EQ_t-m1imp"))).readAll();
        assertEquals(1, exported.size());
        assertEquals("t-m1 imp", exported.get(0).get("name"));
    }

    @Test
    void accountIsUniqueInSaveAndImport() throws Exception {
        assertOk(post("/user/save", "name", "t-m1 d", "accout", "t-m1dup", "tel", "1"));
        assertOk(post("/user/save", "name", "t-m1 e", "accout", "t-m1e", "tel", "1"));
        // A second save with the same account, and an update (id given) moving t-m1e onto t-m1dup,
        // both fail with 已存在.
        assertFailure(post("/user/save", "name", "t-m1 d2", "accout", "t-m1dup", "tel", "1"), "已存在");
        assertFailure(post("/user/save", "id", userId("t-m1e"), "name", "t-m1 e", "accout", "t-m1dup", "tel", "1"), "已存在");
        byte[] again = sheet("t-m1 d,t-m1dup,139");
        // Importing an existing account fails unless updateSupport is true; then the row updates
        // that user, so tel changes from 1 to 139.
        assertFailure(upload("/user/import", "u.xlsx", again, "updateSupport", "false"), "已存在");
        assertOk(upload("/user/import", "u.xlsx", again, "updateSupport", "true"));
        assertEquals("139", get("/user/findOne?id=" + userId("t-m1dup")).getJSONObject("data").getString("tel"));
        // a row that fails counts as a failure, and the whole file is refused
        assertFailure(upload("/user/import", "u.xlsx", sheet("t-m1 ok,t-m1ok,1", ",t-m1bad,1")), "导入失败");
        // The valid t-m1ok row is not kept either, so the import saves nothing when any row fails.
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM sys_user WHERE f_accout = 't-m1ok'", Integer.class));
    }

    @Test
    void deleteRemovesRelationsPasswordAndPhoto() throws Exception {
        // Saving through an upload stores the file as a sys_image row tied to the user.
        assertOk(upload("/user/save", "p.png", new byte[] {1, 2, 3}, "name", "t-m1 p", "accout", "t-m1p", "tel", "1", "otherParams", RELATIONS));
        String id = userId("t-m1p");
        // One row is expected per source: role, organisation, region, security and image, each
        // keyed by the user id, so 5 before the delete and 0 after; the security row is there
        // although no password was sent.
        String rows = "SELECT count(*) FROM (SELECT f_userid u FROM sys_user_role UNION ALL SELECT f_userid FROM sys_user_organization UNION ALL"
                + " SELECT f_userid FROM sys_user_region UNION ALL SELECT f_id FROM sys_user_security UNION ALL SELECT f_objectid FROM sys_image) t WHERE u = ?";
        assertEquals(5, jdbc.queryForObject(rows, Integer.class, id));
        assertOk(post("/user/delete", "id", id));
        assertEquals(0, jdbc.queryForObject(rows, Integer.class, id));
    }

    @Test
    void registerJob() throws Exception {
        // The 注册用户 role may be created by registration; recording whether it already existed lets
        // the finally block delete it, with 注册用户默认角色, only when it was not there before.
        boolean roleExisted = jdbc.queryForObject("SELECT count(*) FROM sys_role WHERE f_name = '注册用户'", Integer.class) > 0;
        try {
            assertOk(post("/register/save", "aname", "t-m1 reg", "account", "t-m1reg", "tel", "13812345678", "sex", "1",
                    "orgIds", "t-m1-o1", "regionCodes", "990000"));
            // Registering the same account again fails with 已存在.
            assertFailure(post("/register/save", "aname", "t-m1 reg", "account", "t-m1reg", "tel", "13812345678"), "已存在");
            String id = userId("t-m1reg");
            JSONObject user = get("/user/findOne?id=" + id).getJSONObject("data");
            assertEquals(0, user.getIntValue("status")); // with an organisation: waits for approval
            assertEquals(1, user.getIntValue("sex"));
            assertEquals("注册用户", only(post("/user/roles", "id", id)).getString("name"));
            assertEquals("t-m1-o1", only(post("/user/orgs", "id", id)).getString("id"));
            assertEquals("990000", only(post("/user/regions", "id", id)).getString("code"));
            // The registration trees take the same filterParam syntax and find the seeded
            // organisation and region.
            assertEquals("t-m1 org", only(get("/register/queryOrgTree?filterParam=name_LK_t-m1")).getString("name"));
            assertEquals("t-m1 region", only(get("/register/queryRegionTree?filterParam=code_EQ_990000")).getString("name"));
        } finally {
            if (!roleExisted) {
                jdbc.update("DELETE FROM sys_role WHERE f_name IN ('注册用户', '注册用户默认角色')");
            }
        }
    }
}
