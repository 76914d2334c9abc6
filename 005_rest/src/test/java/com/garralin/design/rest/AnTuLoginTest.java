/*
 * Runs the server with sso.setting.login-type=1 and checks three login paths against AnTu users
 * that the database does not hold. The paths are the app login endpoint, the browser form login
 * with a captcha, and the ISsoUserService bean called directly. Each path has a success case, and
 * two of them also check a bad-password failure.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.TestPropertySource;

import com.alibaba.fastjson.JSONObject;
import com.garralin.design.biz.service.ISsoUserService;

/**
 * Job R27: with sso.setting.login-type 1, password and form logins are checked by the AnTu user service
 * (the stand-in's users, none of them in the database).
 */
@TestPropertySource(properties = "sso.setting.login-type=1")
class AnTuLoginTest extends StubHostProgramTest {

    @Autowired
    private ISsoUserService ssoUserService;

    @Test
    void antuLogins() throws Exception {
        // userId 1001 belongs to the AnTu user, since no such database user is seeded.
        JSONObject login = json(post(browser(), "/login/rest/app/login", "username", "zhangsan", "password", "Zhangsan@123"));
        assertEquals("1001", login.getString("userId"), login.toJSONString());
        // The token from an AnTu login is accepted by another endpoint.
        assertEquals(200, json(get(browser(), "/user/findOne?id=1&token=" + login.getString("token"))).getIntValue("code"));
        // A known name with a wrong password fails with the message that the user does not exist.
        assertFailure(json(post(browser(), "/login/rest/app/login", "username", "zhangsan", "password", "bad")), "用户不存在");

        // The captcha and the form go through one client, so any session cookie set while fetching
        // the captcha goes out with the form.
        HttpClient client = browser();
        Map<String, Object> captcha = captcha(client);
        HttpResponse<String> form = post(client, "/login", "appId", "security", "redirectUri", "http://127.0.0.1:9/cb", "username", "lisi",
                "password", "Lisi@123", "vertifycode", captcha.get("text").toString(), "uid", captcha.get("uid").toString());
        // The response checked is the redirect itself, read from its Location header. Success
        // means a code parameter is appended to redirectUri.
        assertTrue(form.headers().firstValue("Location").orElse("").startsWith("http://127.0.0.1:9/cb?code="), form.body());

        // The service is called in-process, bypassing HTTP, and returns the AnTu user's login
        // name.
        assertEquals("lisi", ssoUserService.login("lisi", "Lisi@123").getData().getLoginName());
        assertFalse(ssoUserService.login("lisi", "bad").isSuccess());
    }
}
