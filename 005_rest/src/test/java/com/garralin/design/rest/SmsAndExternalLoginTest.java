/*
 * Tests SMS-code login and third-party login against the hosts that StubHostProgramTest starts and
 * points the program's settings at. SMS codes are read back from that host's record of the last
 * message sent to PHONE, and the stored code record is rewritten through ICommonService to age it.
 * Third-party logins use accounts that host knows (zhangsan, lisi) and fetch image captcha answers
 * from its /stubhost/captcha endpoint. Each browser() call is a new cookie jar, so a request on a
 * fresh client that succeeds shows that the token, not a session cookie, carried the login.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.design.biz.service.ICommonService;

/**
 * Jobs R8 (SMS login through the SMS gateway) and R10 (third-party user system), against the stand-in hosts.
 */
class SmsAndExternalLoginTest extends StubHostProgramTest {

    /**
     * Phone of user t-sms; 13899990003 belongs to t-sms2 and 13899990002 to no user.
     */
    private static final String PHONE = "13899990001";

    /**
     * Used to read and rewrite the stored SMS code record by its uid.
     */
    @Autowired
    private ICommonService commonService;

    @Test
    void smsLogin() throws Exception {
        // Both users get status 1 and an unlocked security row; the finally block removes them
        // even when an assertion fails, so the fixed ids are free on the next run.
        jdbc.update("INSERT INTO sys_user (f_id, f_name, f_accout, f_aname, f_tel, f_status) VALUES ('t-sms', 't-sms', 't-sms', 'SMS', ?, 1),"
                + " ('t-sms2', 't-sms2', 't-sms2', 'SMS2', '13899990003', 1)", PHONE);
        jdbc.update("INSERT INTO sys_user_security (f_id, f_password, f_lock) VALUES ('t-sms', 'p', 0), ('t-sms2', 'p', 0)");
        try {
            assertFailure(json(get(browser(), "/phoneLogin/getSmsCode?phoneNumber=13899990002")), "未注册");
            String uid = smsUid();
            String code = smsCode();
            // Always a wrong six-digit code: 222222 when the real code happens to be 111111,
            // otherwise 111111.
            assertFailure(login(uid, code.equals("111111") ? "222222" : "111111"), "验证码错误");
            // the code holds for the phone it was sent to only
            assertFailure(json(post(browser(), "/phoneLogin/loginBySmsCode.action", "phoneNumber", "13899990003", "verifyCode", code, "uid", uid)), "验证码错误");
            // This client keeps the session cookie: the first findOne passes on the cookie alone,
            // the second on a new client with only the token parameter.
            HttpClient app = browser();
            JSONObject login = json(post(app, "/phoneLogin/loginBySmsCode.action", "phoneNumber", PHONE, "verifyCode", code, "uid", uid));
            assertEquals("OK", login.getString("status"), login.toJSONString());
            assertEquals("t-sms", login.getString("userId"));
            assertEquals(200, json(get(app, "/user/findOne?id=t-sms")).getIntValue("code"));
            assertEquals(200, json(get(browser(), "/user/findOne?id=t-sms&token=" + login.getString("token"))).getIntValue("code"));
            // and for one login
            assertFailure(login(uid, code), "失效");

            // three wrong codes use the code up
            uid = smsUid();
            code = smsCode();
            // The replies of the three wrong attempts are ignored; only their count matters for
            // the check that follows.
            for (int i = 0; i < 3; i++) {
                login(uid, "000000");
            }
            assertFailure(login(uid, code), "失效");
            // older than five minutes, or unknown
            uid = smsUid();
            code = smsCode();
            // The record is JSON with createTime in milliseconds; moving it back 301 000 ms makes
            // it just over five minutes (300 000 ms) old.
            JSONObject stored = JSON.parseObject(commonService.queryCaptcha(uid));
            stored.put("createTime", System.currentTimeMillis() - 301_000);
            commonService.storeCaptcha(uid, stored.toString());
            assertFailure(login(uid, code), "失效");
            // An unknown uid gives "验证码错误", not "失效".
            assertFailure(login("nosuch", code), "验证码错误");
        } finally {
            jdbc.update("DELETE FROM sys_user WHERE f_id IN ('t-sms', 't-sms2')");
            jdbc.update("DELETE FROM sys_user_security WHERE f_id IN ('t-sms', 't-sms2')");
        }
    }

    /**
     * Each call makes the program send a new code and returns the uid it stored that code under.
     */
    private String smsUid() throws Exception {
        return json(get(browser(), "/phoneLogin/getSmsCode?phoneNumber=" + PHONE)).getJSONObject("data").getString("uid");
    }

    /** The code in the last message the SMS gateway got for the phone */
    private String smsCode() throws Exception {
        // Takes the first run of six digits in the message text; if the host holds no such message
        // the test fails here.
        Matcher code = Pattern.compile("\\d{6}").matcher(host("/sms?phone=" + PHONE).getString("content"));
        assertTrue(code.find());
        return code.group();
    }

    /**
     * Always logs in for PHONE on a new client, so no session from an earlier attempt counts.
     */
    private JSONObject login(String uid, String code) throws Exception {
        return json(post(browser(), "/phoneLogin/loginBySmsCode.action", "phoneNumber", PHONE, "verifyCode", code, "uid", uid));
    }

    @Test
    void externalUserSystem() throws Exception {
        assertEquals("normal", json(get(browser(), "/external/get")).getString("data"));
        HttpClient app = browser();
        // The captcha is keyed by uuid; the correct answer for the same uuid is later fetched from
        // the host.
        HttpResponse<String> image = get(app, "/external/captchaImg?uuid=t-cap1");
        assertEquals("image/png", image.headers().firstValue("Content-Type").get());
        // a wrong captcha uses it up
        assertEquals(500, post(app, "/external/login", "username", "zhangsan", "password", "Zhangsan@123", "code", "x", "uuid", "t-cap1").statusCode());
        get(app, "/external/captchaImg?uuid=t-cap2");
        JSONObject login = json(post(app, "/external/login", "username", "zhangsan", "password", "Zhangsan@123",
                "code", host("/stubhost/captcha?uuid=t-cap2").getString("data"), "uuid", "t-cap2"));
        assertEquals("OK", login.getString("status"), login.toJSONString());
        assertEquals("1001", login.getString("userId"));
        String token = login.getString("token");
        // A token from the program's own login resolves to zhangsan; an unknown token gives status
        // 500 inside the JSON body.
        assertEquals("zhangsan", queryByToken(token).getJSONObject("data").getString("loginName"));
        assertEquals(500, queryByToken("bad").getIntValue("status"));

        // The filter "li" matches one user, lisi.
        JSONObject list = json(get(app, "/external/queryUserList?username=li")).getJSONObject("data");
        assertEquals(1, list.getIntValue("total"));
        assertEquals("lisi", list.getJSONArray("records").getJSONObject(0).getString("name"));

        // a token of the third-party system logs in its user
        get(browser(), "/external/captchaImg?uuid=t-cap3");
        // Logs in directly at the host's /uaa/auth/login, so this token was issued by the
        // third-party system and not by the program.
        String outside = host("/uaa/auth/login", "username", "lisi", "password", "Lisi@123",
                "code", host("/stubhost/captcha?uuid=t-cap3").getString("data"), "uuid", "t-cap3").getJSONObject("data").getString("access_token");
        assertEquals("1002", json(get(browser(), "/external/loginByToken?token=" + outside)).getString("userId"));
        assertEquals(500, get(browser(), "/external/loginByToken?token=bad").statusCode());

        // After logout both the session cookie and the earlier token are rejected with code 9999.
        assertEquals("OK", json(get(app, "/external/logout")).getString("status"));
        assertEquals(9999, json(get(app, "/user/findOne?id=1")).getIntValue("code"));
        assertEquals(9999, json(get(browser(), "/user/findOne?id=1&token=" + token)).getIntValue("code"));
    }

    /**
     * The token goes in the access_token header, not a query parameter, and uri() targets this
     * context's own port.
     */
    private JSONObject queryByToken(String token) throws Exception {
        return json(browser().send(HttpRequest.newBuilder(uri("/external/queryByToken")).header("access_token", token).build(),
                HttpResponse.BodyHandlers.ofString()));
    }
}
