/*
 * Implements login by SMS code in two requests. getSmsCode checks that the phone number belongs to
 * a registered user, sends a random six-digit code through an HTTP SMS service, and stores a JSON
 * record (code, creation time, used flag, attempts left, phone) under a random UUID through
 * ICommonService. It returns that record to the client without the code. loginBySmsCode takes the
 * phone number, the code and that uid. checkVerifySession validates them against the stored record
 * and rewrites the record to count failures or mark it used. On success, the user's stored
 * password is sent to the SSO server through Oauth2Utils, and the access token it returns is
 * placed in the session and in the response.
 */
package com.garralin.design.rest.controller;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.design.base.base.dto.LoginResponse;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.base.support.Pair;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserSecurity;
import com.garralin.design.biz.service.ICommonService;
import com.garralin.design.biz.service.ISysUserSecurityService;
import com.garralin.design.biz.service.ISysUserService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.util.Oauth2Utils;
import com.garralin.sso.client.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "短信验证登录")
@RestController
@RequestMapping("/phoneLogin")
public class PhoneLoginController {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Base address of the SMS service; sendMessage appends "/sms" to it.
     */
    @Value("${SMS.url}")
    private String smsURL;
    /**
     * Inserted into the SMS text twice, at the start and at the end of the message.
     */
    @Value("${SMS.sysName}")
    private String sysName;
    private RedisTemplate<String, Object> redisTemplate = new RedisTemplate<String, Object>();
    /**
     * Supplies the SSO server URL, app id and app secret used when requesting the access token.
     */
    @Autowired
    private ProjectConfig projectConfig;
    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private ISysUserSecurityService sysUserSecurityService;
    /**
     * Holds the captcha records that link getSmsCode to loginBySmsCode; records are written and
     * read by uid.
     */
    @Resource
    private ICommonService commonService;

    @ApiOperation("获取手机验证码")
    @RequestMapping(value = "/getSmsCode",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase getSmsCode(HttpServletRequest request, String phoneNumber) {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        JSONObject json = null;
        try {
            if (phoneNumber == null || phoneNumber.equals("")) {
                return ResponseDataBase.error("获取验证码失败，原因：输入手机号码为空！");
            } else {
                // A code is sent only to a number that matches at least one user record.
                List<SysUser> users = sysUserService.queryList("Q_tel_S_EQ=" + phoneNumber);
                if (users == null || users.size() == 0) {
                    return ResponseDataBase.error("此手机号码未注册");
                } else {
                    String smmCode = getRandomSmsCode();
                    // The message is built from sysName and the new code, and it is sent with
                    // "WORK_APP" as the customId.
                    JSONObject jsonObject = sendMessage(phoneNumber, "WORK_APP", StringUtils.format("【{}】您的验证码为：{}，为了保证您的账户安全，请勿向任何人提供此验证码。感谢您使用{}！", sysName, smmCode, sysName));
                    // The send counts as successful only when the service replies with status
                    // "ok", compared without regard to case; only then is a captcha record stored.
                    if (jsonObject != null && "ok".equalsIgnoreCase(jsonObject.getString("status"))) {
                        // This uid is the only key to the stored record, so the client must send
                        // it back as the uid parameter of loginBySmsCode.
                        UUID uid = UUID.randomUUID();
                        //转化为String对象
                        String uuid = uid.toString();
                        Long timeStamp = System.currentTimeMillis();
                        json = new JSONObject();
                        json.put("verifyCode", smmCode);
                        json.put("createTime", timeStamp);
                        json.put("isVerifyed", false);
                        // Allows three wrong attempts. Each mismatch lowers the count (3, then 2,
                        // 1, 0), and at 0 even the correct code is rejected.
                        json.put("left", 3);
                        json.put("uid", uuid);
                        json.put("phoneNumber", phoneNumber);
                        commonService.storeCaptcha(uuid, json.toString());
                        // The code is removed only after the record is stored, so the store keeps
                        // it while the client's copy of the JSON does not.
                        json.remove("verifyCode");
                        responseDataBase.put("data", json);
                        return responseDataBase;

                    } else {
                        // When the status is not ok, the SMS service's description becomes the
                        // error message.
                        return ResponseDataBase.error(jsonObject.getString("description"));
                    }
                }
            }
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @RequestMapping(value = "/loginBySmsCode.action", method = {RequestMethod.GET, RequestMethod.POST}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @OpLog(name = "移动端通过SM码登录", opType = OpLog.OpType.login)
    public LoginResponse loginBySmsCode(HttpServletRequest request, String phoneNumber, String verifyCode,@RequestParam("uid") String uid) {
        LoginResponse loginResponse = new LoginResponse();
        try {
            if (phoneNumber == null || phoneNumber.equals("")) {
                loginResponse.setMessage("手机号码不能为空！");
                loginResponse.setStatus("FAILURE");
                return loginResponse;
            }
            // The length of six matches what getRandomSmsCode always produces.
            if (verifyCode == null || verifyCode == "" || verifyCode.length() != 6) {
                loginResponse.setMessage("验证码不能为空,且长度必须是6位！");
                loginResponse.setStatus("FAILURE");
                return loginResponse;
            }
            // A successful check marks the record as used, so one code can complete this step only
            // once.
            Pair<Boolean, String> pair = checkVerifySession(request, phoneNumber, verifyCode,uid);
            if (!pair.getKey()) {
                loginResponse.setStatus("FAILURE");
                loginResponse.setMessage(pair.getValue());
                return loginResponse;
            }
            //验证码校验通过，走SSO登录，返回accessToken
            List<SysUser> users = sysUserService.queryList("Q_tel_S_EQ=" + phoneNumber);
            if (users == null || users.size() == 0) {
                loginResponse.setMessage("此手机号码未注册");
                loginResponse.setStatus("FAILURE");
                return loginResponse;
            } else {
                // If several users share the phone number, the first one returned is the one
                // logged in.
                SysUser loginUser = users.get(0);
                String userName = loginUser.getName();
                SysUserSecurity sysUserSecurity = sysUserSecurityService.getById(loginUser.getId());
                // From here on, the code has already been used, so a failure at this point or
                // later still requires a new code.
                if (sysUserSecurity == null) {
                    loginResponse.setMessage("查找用户密码失败");
                    loginResponse.setStatus("FAILURE");
                    return loginResponse;
                }
                String password = sysUserSecurity.getPassword();
                // The SSO token is requested with the user's name and the stored password value,
                // in place of credentials typed by the user.
                Result<RpcAccessToken> results = Oauth2Utils.getAccessToken(projectConfig.getSsoServerUrl(),
                        projectConfig.getSsoAppId(), projectConfig.getSsoAppSecret(), userName, password);
                if (ObjectUtil.isNotNull(results) && results.isSuccess()) {
                    RpcAccessToken rpcAccessToken = results.getData();
                    // The token is kept in the HTTP session and is also returned in the response
                    // body as token.
                    SessionUtils.setAccessToken(request, rpcAccessToken);
                    loginResponse.setStatus("OK");
                    loginResponse.setMessage("登陆成功");
                    loginResponse.setAlisName(loginUser.getAname());
                    loginResponse.setUserName(loginUser.getName());
                    loginResponse.setUserId(loginUser.getId());
                    loginResponse.setToken(rpcAccessToken.getAccessToken());
                    loginResponse.setValidateType("sso");
                    return loginResponse;
                } else {
                    loginResponse.setMessage("登录失败");
                    loginResponse.setStatus("FAILURE");
                    return loginResponse;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from the SSO call, becomes a FAILURE reply with the
            // exception message.
            loginResponse.setStatus("FAILURE");
            loginResponse.setMessage(e.getMessage());
            return loginResponse;
        }
    }

    /**
     * nextInt(900000) returns 0 to 899999, and adding 100000 gives 100000 to 999999. For example,
     * 0 becomes "100000" and 899999 becomes "999999", so the result always has exactly six digits.
     */
    private static String getRandomSmsCode() {
        // 六位数字验证码，范围 100000-999999
        return (new SecureRandom().nextInt(900000) + 100000) + "";
    }

    /**
     * 短信发送
     *
     * @param phones   手机号码
     * @param customId 类别分组名
     * @param content  发送的内容
     * @return 短信服务返回的内容
     */
    private JSONObject sendMessage(String phones, String customId, String content) {
        // The three fields are posted as form parameters.
        Map<String, Object> map = new HashMap<>(8);
        map.put("phones", phones);
        map.put("customId", customId);
        map.put("content", content);
        logger.info("发送的手机号:{}", phones);
        String post = HttpUtil.post(smsURL + "/sms", map);
        // The reply body is parsed as JSON; if the body cannot be parsed, an exception is thrown
        // and getSmsCode's catch turns it into an error reply.
        return JSONObject.parseObject(post);
    }

    /**
     * 检查验证码
     */
    private Pair<Boolean, String> checkVerifySession(HttpServletRequest request, String phoneNumber, String verifyCode, String uid) {

        Pair<Boolean, String> result = null;
        // 5 × 60 × 1000 = 300000 ms. A record created at time t is still accepted at t + 300000
        // and is rejected from t + 300001.
        final long SMS_CODE_OUT_DATE = 5 * 60 * 1000;//验证码获取之后,300秒内有效。
        // A uid with no stored record falls through to the generic wrong-code reply at the end.
        String smsCodeObj = commonService.queryCaptcha(uid);
        JSONObject smsCodeJson = null;
        if (smsCodeObj != null) {
            smsCodeJson = JSON.parseObject(smsCodeObj);
            int left = smsCodeJson.getIntValue("left");
            // The checks run in a fixed order: exhausted or already used first, then age, then a
            // match. Because of this, an expired or used code never lowers the count.
            if (left <= 0 || smsCodeJson.getBooleanValue("isVerifyed")) {
                result = new Pair<Boolean, String>(false, "验证码失效，请重新发送验证码！");
                return result;
            }
            // createTime is stored as a millisecond number and is read back as a string before it
            // is parsed.
            if ((System.currentTimeMillis() - Long.parseLong(smsCodeJson.getString("createTime"))) > SMS_CODE_OUT_DATE) {
                result = new Pair<Boolean, String>(false, "验证码失效，请重新发送验证码！");
                return result;
            }
            // Both the code and the phone number must match the record. A number that differs from
            // the one the code was sent to also uses up an attempt, so a uid cannot be used for
            // another phone.
            if (!verifyCode.equalsIgnoreCase(smsCodeJson.getString("verifyCode")) || !phoneNumber.equals(smsCodeJson.getString("phoneNumber"))) {
                left--;
                smsCodeJson.put("left", left);
                // The lowered count is written back so that it carries over to the next request
                // with the same uid.
                commonService.storeCaptcha(uid, smsCodeJson.toString());
                result = new Pair<Boolean, String>(false, "验证码错误，请重试！");
                return result;
            }

            // Storing isVerifyed as true makes the check at the start of this method reject any
            // later attempt with this uid.
            smsCodeJson.put("isVerifyed",true);
            commonService.storeCaptcha(uid, smsCodeJson.toString());
            result = new Pair<Boolean, String>(true, "验证成功！");
            return result;

        } else {
            result = new Pair<Boolean, String>(false, "验证码错误！");
        }
        return result;
    }

}
