/*
 * Checks two login paths over HTTP against the running program, using the helpers inherited from
 * RestProgramTest. The token test gets an access token with a password grant, uses it on a
 * protected call, logs it out and checks that the same token is then refused. The QR test plays
 * two clients: a browser that fetches a QR key and polls it, and a phone-side app login that
 * confirms the key, after which the polling browser is logged in without a token.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

/**
 * Jobs R7 (token API for outside apps) and R9 (QR login).
 */
class TokenAndQrLoginTest extends RestProgramTest {

    @Test
    void tokenApi() throws Exception {
        JSONObject data = json(post(browser(), "/manager/Oauth/accesstoken", "appkey", "a", "grant_type", "password",
                "username", "admin", "password", ADMIN_PASSWORD)).getJSONObject("data");
        assertEquals("admin", data.getString("username"));
        String token = data.getString("access_token");
        // A client with only the token in the query reaches a protected call; 200 here against
        // 9999 after logout shows the token alone carries the login.
        assertEquals(200, json(get(browser(), "/user/findOne?id=1&token=" + token)).getIntValue("code"));
        assertEquals("OK", json(get(browser(), "/manager/Oauth/sessionLogout?token=" + token)).getString("status"));
        assertEquals(9999, json(get(browser(), "/user/findOne?id=1&token=" + token)).getIntValue("code"));
        // A second logout of the same token fails with a message naming the token.
        assertFailure(json(get(browser(), "/manager/Oauth/sessionLogout?token=" + token)), "token");
        // The platform variant of the token endpoint takes the same parameters; a wrong password
        // fails with a message containing 密码 (password).
        assertFailure(json(post(browser(), "/manager/Oauth/accesstokenFromPlatform", "appkey", "a", "grant_type", "password",
                "username", "admin", "password", "bad")), "密码");
    }

    @Test
    void qrLogin() throws Exception {
        // One client is kept for the whole QR flow so that polling with _check and the later
        // findOne share its session; the phone-side calls go through other browser() calls.
        HttpClient browser = browser();
        JSONObject qr = json(get(browser, "/qrlogin/_getdata")).getJSONObject("data");
        assertTrue(qr.getString("qrCode").startsWith("data:image/png;base64,"));
        String key = qr.getString("qrId");
        // Before the phone confirms, polling answers with no data and the browser is still logged
        // out (9999).
        assertNull(json(get(browser, "/qrlogin/_check?key=" + key)).get("data"));
        assertEquals(9999, json(get(browser, "/user/findOne?id=1")).getIntValue("code"));

        String phoneToken = appLogin("admin", ADMIN_PASSWORD);
        // A bad token and an unknown key both fail with 失效, which leaves the real key unused for
        // the confirm that follows.
        assertFailure(json(get(browser(), "/qrlogin/_autologin?token=bad&key=" + key)), "失效");
        assertFailure(json(get(browser(), "/qrlogin/_autologin?key=nosuch&token=" + phoneToken)), "失效");
        assertEquals("OK", json(get(browser(), "/qrlogin/_autologin?token=" + phoneToken + "&key=" + key)).getString("status"));
        // the polling browser gets the phone's user and is logged in itself
        JSONObject user = json(get(browser, "/qrlogin/_check?key=" + key)).getJSONObject("data");
        assertEquals("admin", user.getString("loginName"));
        assertEquals(200, json(get(browser, "/user/findOne?id=1")).getIntValue("code"));
        // The token returned in _check's data also works from a different client.
        assertEquals(200, json(get(browser(), "/user/findOne?id=1&token=" + user.getString("token"))).getIntValue("code"));
        // a key logs in once; unknown keys are refused
        assertFailure(json(get(browser(), "/qrlogin/_check?key=" + key)), "二维码已失效");
        assertFailure(json(get(browser(), "/qrlogin/_check?key=nosuch")), "二维码已失效");
    }
}
