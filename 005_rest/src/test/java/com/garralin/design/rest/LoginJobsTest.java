package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Jobs R1 to R6 and R26: start, captcha, password login, SSO server pages, SSO client, logo, SSO filter.
 */
class LoginJobsTest extends RestProgramTest {

    private static final String REDIRECT = "http://127.0.0.1:9/cb";

    @Test
    void startsWithApiDocs() throws Exception {
        HttpClient client = browser();
        assertTrue(get(client, "/v3/api-docs").body().contains("/login/rest/login"));
        assertEquals(200, get(client, "/doc.html").statusCode());
    }

    @Test
    void captchaLoginAndLogout() throws Exception {
        HttpClient client = browser();
        HttpResponse<byte[]> png = client.send(java.net.http.HttpRequest.newBuilder(
                java.net.URI.create(BASE + "/login/captchaPNG.action?uid=png-1")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("PNG", new String(png.body(), 1, 3));
        Map<String, Object> captcha = captcha(client);
        JSONObject login = json(post(client, "/login/rest/login", "username", "admin", "password", ADMIN_PASSWORD,
                "code", captcha.get("text").toString(), "uid", captcha.get("uid").toString()));
        assertEquals("OK", login.getString("status"));
        String token = login.getString("token");
        assertEquals("1", login.getString("userId"));
        // the session and the token both pass the SSO filter
        assertEquals(200, json(get(client, "/user/findOne?id=1")).getIntValue("code"));
        assertEquals(200, json(get(browser(), "/user/findOne?id=1&token=" + token)).getIntValue("code"));
        assertEquals("OK", json(get(browser(), "/login/rest/logout?token=" + token)).getString("status"));
        assertEquals(9999, json(get(browser(), "/user/findOne?id=1&token=" + token)).getIntValue("code"));
    }

    @Test
    void loginRefusals() throws Exception {
        jdbc.update("INSERT INTO sys_user (f_id, f_name, f_accout, f_status) VALUES ('t-off', 't-off', 't-off', 0), ('t-lock', 't-lock', 't-lock', 1)");
        jdbc.update("INSERT INTO sys_user_security (f_id, f_password, f_lock) VALUES ('t-off', 'p', 0), ('t-lock', 'p', 1)");
        try {
            HttpClient client = browser();
            Map<String, Object> captcha = captcha(client);
            assertFailure(json(post(client, "/login/rest/login", "username", "admin", "password", ADMIN_PASSWORD,
                    "code", "wrong", "uid", captcha.get("uid").toString())), "验证码");
            assertFailure(json(post(client, "/login/rest/login", "username", "admin", "password", "bad",
                    "code", captcha.get("text").toString(), "uid", captcha.get("uid").toString())), "密码");
            assertFailure(json(post(client, "/login/rest/app/login", "username", "nobody", "password", "p")), "不存在");
            assertFailure(json(post(client, "/login/rest/app/login", "username", "t-off", "password", "p")), "停用");
            assertFailure(json(post(client, "/login/rest/app/login", "username", "t-lock", "password", "p")), "锁定");
            captcha = captcha(client);
            String page = post(client, "/login", "appId", "nosuch", "redirectUri", REDIRECT, "username", "admin",
                    "password", ADMIN_PASSWORD, "vertifycode", captcha.get("text").toString(), "uid", captcha.get("uid").toString()).body();
            assertTrue(page.contains("非法应用"), page);
        } finally {
            jdbc.update("DELETE FROM sys_user WHERE f_id IN ('t-off', 't-lock')");
            jdbc.update("DELETE FROM sys_user_security WHERE f_id IN ('t-off', 't-lock')");
        }
    }

    @Test
    void ssoServerPagesAndClient() throws Exception {
        HttpClient browser = browser();
        String query = "/login?appId=security&redirectUri=" + REDIRECT;
        assertTrue(get(browser, query).body().contains("name=\"vertifycode\""));
        Map<String, Object> captcha = captcha(browser);
        HttpResponse<String> posted = post(browser, "/login", "appId", "security", "redirectUri", REDIRECT, "username", "admin",
                "password", ADMIN_PASSWORD, "vertifycode", captcha.get("text").toString(), "uid", captcha.get("uid").toString());
        assertEquals(302, posted.statusCode());
        assertTrue(posted.headers().firstValue("Location").get().startsWith(REDIRECT + "?code="));
        // the ticket cookie logs the browser straight in
        String location = get(browser, query).headers().firstValue("Location").get();
        String code = location.substring(location.indexOf("code=") + 5);
        // an unknown app or an outside redirect gets the page with the refusal, no code
        assertTrue(get(browser, "/login?appId=nosuch&redirectUri=" + REDIRECT).body().contains("非法应用"));
        assertTrue(get(browser, "/login?appId=security&redirectUri=http://evil.example/cb").body().contains("非法应用"));

        HttpClient app = browser();
        JSONObject exchanged = json(get(app, "/login/islogin?code=" + code));
        assertTrue(exchanged.getBooleanValue("success"), exchanged.toJSONString());
        assertNotNull(exchanged.getJSONObject("data").getString("accessToken"));
        assertEquals(200, json(get(app, "/user/findOne?id=1")).getIntValue("code"));
        assertEquals(9999, json(get(browser(), "/login/islogin?code=" + code)).getIntValue("code"));
        // the user's token is not handed out for a wrong password
        assertFailure(json(post(browser(), "/manager/Oauth/accesstoken", "appkey", "a", "grant_type", "password",
                "username", "admin", "password", "bad")), "密码");

        assertTrue(json(get(app, "/login/redirectlogin?redirectUri=" + REDIRECT)).getString("loginUrl")
                .startsWith(BASE + "/login?appId=security&redirectUri="));
        assertTrue(json(get(app, "/login/ssoLogout?redirectUri=" + REDIRECT)).getString("logoutUrl").startsWith(BASE + "/logout?redirectUri="));
        assertEquals(400, get(browser(), "/logout?redirectUri=http://evil.example/").statusCode());
        assertEquals(REDIRECT, get(browser, "/logout?redirectUri=" + REDIRECT).headers().firstValue("Location").get());
        assertEquals(200, get(browser, query).statusCode());
        assertEquals(REDIRECT, json(get(browser, "/logout/restLogout?redirectUri=" + REDIRECT)).getString("data"));
        assertEquals(9999, json(get(browser, "/logout/restLogout?redirectUri=http://evil.example/")).getIntValue("code"));
    }

    @Test
    void logoAndFilter() throws Exception {
        jdbc.update("INSERT INTO sys_logo (f_id, f_systemkey, f_imgid) VALUES ('t-logo', 't-sys', 'img-1') ON CONFLICT DO NOTHING");
        try {
            JSONObject logo = json(get(browser(), "/login/findLogo?filterParam=systemkey_EQ_t-sys")).getJSONObject("data");
            assertEquals("img-1", logo.getString("imgid"));
        } finally {
            jdbc.update("DELETE FROM sys_logo WHERE f_id = 't-logo'");
        }
        JSONObject refused = json(get(browser(), "/user/findOne?id=1"));
        assertEquals(9999, refused.getIntValue("code"));
        assertEquals(200, json(get(browser(), "/user/findOne?id=1&token=" + appLogin("admin", ADMIN_PASSWORD))).getIntValue("code"));
    }
}
