/*
 * Two administrator tests. The image test uploads a hand-built multipart file, fetches it without
 * a token, sees a "../" name rejected and deletes the file from the save directory. The op-log
 * test checks that saves through an @OpLog handler, including a failing one, each add a row, that
 * the log page query reports them, and that a logout adds a loginout row.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;

import com.alibaba.fastjson.JSONObject;

/**
 * Jobs R23 (images) and R24 (operation log: each call of an @OpLog handler leaves a row).
 */
class ImageAndLogJobsTest extends AdminProgramTest {

    /**
     * Read from the same property as the server's save directory, so the test can check the file
     * on disk.
     */
    @Value("${ImgConfig.saveDir}")
    String saveDir;

    @Test
    void imageJob() throws Exception {
        assertEquals(BASE + "/img/", ok(read("/general/uploadUrl")));
        // The boundary t-b must match the Content-Type header. The part's content, t-image, is
        // what the later GET must return.
        String body = "--t-b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"t.png\"\r\n"
                + "Content-Type: image/png\r\n\r\nt-image\r\n--t-b--\r\n";
        // The token goes in the query string because the body is multipart rather than a form.
        JSONObject image = (JSONObject) ok(json(browser().send(HttpRequest.newBuilder(URI.create(BASE + "/general/uploadImg?token=" + token))
                .header("Content-Type", "multipart/form-data; boundary=t-b")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString())));
        String name = image.getString("name");
        // The file is saved under a generated name that keeps the .png extension.
        assertTrue(name.endsWith(".png"));
        assertEquals(BASE + "/img/" + name, image.getString("url"));
        // the address serves the saved file, to a page that is not logged in as well
        assertEquals("t-image", get(browser(), "/img/" + name).body());
        // A name containing "../" is refused, so deletion stays inside the save directory.
        assertFailure(read("/general/deleteImg", "name", "../" + name), "有误");
        ok(read("/general/deleteImg", "name", name));
        // After the delete call the file is gone from the directory.
        assertFalse(new File(saveDir, name).exists());
    }

    @Test
    void opLogJob() throws Exception {
        // Rows are counted by the handler's log name; the starting count absorbs rows already in
        // the table.
        String rows = "sys_oplog WHERE f_name = '新增或修改主题信息'";
        int before = count(rows);
        ok(send("/sysStyle/saveOrUp", "name", "t-log"));
        // The second save with the same name fails, yet it still writes a row.
        assertFailure(send("/sysStyle/saveOrUp", "name", "t-log"), "已存在");
        ok(read("/sysStyle/queryList"));
        // Three calls add exactly 2 rows: both saves log, and the list query logs nothing under
        // this name.
        assertEquals(before + 2, count(rows));
        // A page size of 1 returns one record, while total still counts every matching row.
        JSONObject page = (JSONObject) ok(read("/syslog/queryPage", "filterParam", "name_EQ_新增或修改主题信息", "page", "1", "size", "1"));
        JSONObject row = page.getJSONArray("records").getJSONObject(0);
        // Four fields are joined with | and compared at once: update type, system sso, user 1 and
        // the local address.
        assertEquals("update|sso|1|127.0.0.1", String.join("|", row.getString("optype"), row.getString("systemid"),
                row.getString("userid"), row.getString("ip")));
        assertEquals(before + 2, page.getIntValue("total"));
        String logout = "sys_oplog WHERE f_optype = 'loginout' AND f_userid = '1'";
        int logouts = count(logout);
        // A separate login is logged out so that the shared static token stays valid for later
        // tests.
        String other = appLogin("admin", ADMIN_PASSWORD);
        ok(json(get(browser(), "/login/rest/logout?token=" + other)));
        // One logout writes exactly one loginout row for user 1.
        assertEquals(logouts + 1, count(logout));
    }
}
