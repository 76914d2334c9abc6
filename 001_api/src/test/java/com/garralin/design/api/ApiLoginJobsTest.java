/*
 * Exercises the login paths over HTTP: captcha and password login with its refusals, tokens after
 * logout, the SSO login page with its code exchange and logout redirect, and the password-grant
 * token endpoints. Fresh clients from browser() keep one session from carrying over to another,
 * while a token passed as a parameter works from any client. A reply with code 9999 on a protected
 * URL is what the tests take as a token no longer working.
 */
package com.garralin.design.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Jobs A1 to A7 and A28: start, captcha, password login and its rules, SSO pages and client, logo,
 * token API, SSO and admin filters.
 */
class ApiLoginJobsTest extends ApiProgramTest {

    /**
     * Redirect URI the tests pass and then expect back in Location headers.
     */
    private static final String REDIRECT = "http://127.0.0.1:9/cb";

    private JSONObject captcha(HttpClient client) throws Exception {
        return json(get(client, "/login/captchaText.action")).getJSONObject("data");
    }

    @Test
    void startCaptchaLoginAndLogout() throws Exception {
        HttpClient client = browser();
        // The API docs must list the login endpoint and the doc page must load.
        assertTrue(get(client, "/v3/api-docs").body().contains("/login/rest/login"));
        assertEquals(200, get(client, "/doc.html").statusCode());
        JSONObject captcha = captcha(client);
        JSONObject login = json(post(client, "/login/rest/login", "username", "admin", "password", ADMIN_PASSWORD,
                "code", captcha.getString("text"), "uid", captcha.getString("uid")));
        // Admin logs in with userCatalog 1.
        assertEquals(1, login.getIntValue("userCatalog"), login.toJSONString());
        String token = login.getString("token");
        // without a captcha the password is still checked
        assertEquals("FAILURE", json(post(client, "/login/rest/login", "username", "admin", "password", "bad",
                "code", "", "uid", "")).getString("status"));
        assertEquals(true, json(post(client, "/login/rest/islogin", "username", "admin", "password", ADMIN_PASSWORD)).getBoolean("isLogin"));
        // findLogo answers 200 from a fresh client with no token.
        assertEquals(200, json(get(browser(), "/login/findLogo?filterParam=systemkey_EQ_none")).getIntValue("code"));
        // The token works on an admin URL before logout.
        assertEquals(200, json(get(browser(), "/organization/queryAllTree?token=" + token)).getIntValue("code"));
        assertEquals("OK", json(get(browser(), "/login/rest/logout?token=" + token)).getString("status"));
        // After logout the same token gets 9999.
        assertEquals(9999, json(get(browser(), "/organization/queryAllTree?token=" + token)).getIntValue("code"));
    }

    @Test
    void loginRules() throws Exception {
        addUser("t-a-user", 3);
        try {
            HttpClient client = browser();
            // A wrong captcha text refuses even the right password.
            assertEquals("FAILURE", json(post(client, "/login/rest/login", "username", "admin", "password", ADMIN_PASSWORD,
                    "code", "wrong", "uid", captcha(client).getString("uid"))).getString("status"));
            assertEquals("FAILURE", json(post(client, "/login/rest/app/login", "username", "admin", "password", "bad")).getString("status"));
            // a user of catalog 3 may log in but not use the admin URLs
            String token = appLogin("t-a-user", ADMIN_PASSWORD);
            // The admin URL is refused, while uploadUrl and validSecure answer code 200.
            assertEquals("FAILURE", json(get(client, "/organization/queryAllTree?token=" + token)).getString("status"));
            assertEquals(200, json(get(client, "/general/uploadUrl?token=" + token)).getIntValue("code"));
            assertEquals(200, json(get(client, "/login/validSecure?token=" + token)).getIntValue("code"));
            // still on the initial password: must reset
            jdbc.update("UPDATE sys_user_security SET f_password = 'e1eaefff2b0db057ead93db2a5259b52' WHERE f_id = 't-a-user'");
            // Password set straight in the table and then used to log in; validSecure now answers
            // 3003.
            token = appLogin("t-a-user", "e1eaefff2b0db057ead93db2a5259b52");
            assertEquals(3003, json(get(client, "/login/validSecure?token=" + token)).getIntValue("code"));
            // a login limit whose period is over refuses the login
            jdbc.update("INSERT INTO sys_user_limit (f_id, f_userid, f_moduletype, f_startdate, f_enddate) "
                    + "VALUES ('t-a-limit', 't-a-user', 'security', now() - interval '2 day', now() - interval '1 day')");
            // The refusal message must contain 限制.
            assertTrue(json(post(client, "/login/rest/app/login", "username", "t-a-user", "password", "e1eaefff2b0db057ead93db2a5259b52"))
                    .getString("message").contains("限制"));
        } finally {
            // Dropped in finally so a failing assertion does not leave the user behind.
            dropUser("t-a-user");
        }
    }

    @Test
    void ssoPagesClientAndTokenApi() throws Exception {
        HttpClient browser = browser();
        String query = "/login?appId=security&redirectUri=" + REDIRECT;
        // The SSO page shows the captcha field vertifycode.
        assertTrue(get(browser, query).body().contains("name=\"vertifycode\""));
        JSONObject captcha = captcha(browser);
        HttpResponse<String> posted = post(browser, "/login", "appId", "security", "redirectUri", REDIRECT, "username", "admin",
                "password", ADMIN_PASSWORD, "vertifycode", captcha.getString("text"), "uid", captcha.getString("uid"));
        // A correct post redirects to REDIRECT with code= appended.
        assertTrue(posted.headers().firstValue("Location").get().startsWith(REDIRECT + "?code="));
        // A second visit from the same client redirects straight on; the code in that Location is
        // exchanged below.
        String location = get(browser, query).headers().firstValue("Location").get();
        // an unknown app or an outside redirect gets the page with the refusal, no code
        assertTrue(get(browser, "/login?appId=nosuch&redirectUri=" + REDIRECT).body().contains("非法应用"));
        assertTrue(get(browser, "/login?appId=security&redirectUri=http://evil.example/cb").body().contains("非法应用"));
        HttpClient app = browser();
        // The code, cut after code=, is exchanged by another client, which then reaches uploadUrl
        // without a token.
        JSONObject exchanged = json(get(app, "/login/islogin?code=" + location.substring(location.indexOf("code=") + 5)));
        assertTrue(exchanged.getBooleanValue("success"), exchanged.toJSONString());
        assertEquals(200, json(get(app, "/general/uploadUrl")).getIntValue("code"));
        assertTrue(json(get(app, "/login/redirectlogin?redirectUri=" + REDIRECT)).getString("loginUrl").contains("/login?appId=security"));
        // The logout URL's /logout path, visited by the browser, sends it back to REDIRECT, after
        // which the access token from the exchange gets 9999.
        String logoutUrl = json(get(app, "/login/ssoLogout?redirectUri=" + REDIRECT)).getString("logoutUrl");
        assertEquals(REDIRECT, get(browser, logoutUrl.substring(logoutUrl.indexOf("/logout"))).headers().firstValue("Location").get());
        assertEquals(9999, json(get(browser(), "/general/uploadUrl?token=" + exchanged.getJSONObject("data").getString("accessToken"))).getIntValue("code"));

        // The password grant with password_type real returns user id 1 for admin.
        JSONObject granted = json(post(app, "/manager/Oauth/accesstoken", "appkey", "security", "grant_type", "password",
                "username", "admin", "password", "Admin@123", "password_type", "real")).getJSONObject("data");
        String token = granted.getString("access_token");
        assertEquals("1", granted.getString("userid"));
        // The platform grant refuses a wrong password.
        assertEquals("FAILURE", json(post(app, "/manager/Oauth/accesstokenFromPlatform", "appkey", "security", "grant_type", "password",
                "username", "admin", "password", "bad")).getString("status"));
        // sessionLogout ends the granted token, so it then gets 9999.
        assertEquals("OK", json(get(app, "/manager/Oauth/sessionLogout?token=" + token)).getString("status"));
        assertEquals(9999, json(get(browser(), "/general/uploadUrl?token=" + token)).getIntValue("code"));
    }
}
