/*
 * Sends a six-digit login code by SMS to a registered phone number and checks the code the user
 * types back. getSmsCodeByTel posts the text to the gateway at smsUrl plus "/sms" and stores the
 * code through ICaptchaService under KEY_PREFIX plus the phone. checkSmsCode reads the same key,
 * so a code must be sent before it can be checked.
 */
package com.garralin.design.biz.service.login.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.design.biz.service.login.ICaptchaService;
import com.garralin.design.biz.service.login.ISmsLoginService;
import com.garralin.design.biz.service.sys.ISysUserService;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 短信验证码：通过短信网关（SMS.url）发送6位验证码，验证码按手机号存储（5分钟有效），校验通过后作废
 */
@Service
public class SmsLoginServiceImpl implements ISmsLoginService {

    private static final String KEY_PREFIX = "SMS_LOGIN:";

    @Value("${SMS.url:}")
    private String smsUrl;
    @Value("${SMS.sysName:}")
    private String sysName;

    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private ICaptchaService captchaService;

    /**
     * @return 短信网关的发送结果描述
     */
    @Override
    public String getSmsCodeByTel(String phone) throws Exception {
        if (StrUtil.isBlank(phone)) {
            throw new Exception("获取验证码失败，原因：输入手机号码为空！");
        }
        if (sysUserService.queryOneByTel(phone) == null) {
            throw new Exception("此手机号码未注册");
        }
        // nextInt(900000) gives 0 to 899999, so adding 100000 gives 100000 to 999999: six digits
        // with no leading zero.
        String code = String.valueOf(new SecureRandom().nextInt(900000) + 100000);
        Map<String, Object> form = new HashMap<>();
        form.put("phones", phone);
        form.put("customId", "WORK_APP");
        form.put("content", StrUtil.format("【{}】您的验证码为：{}，为了保证您的账户安全，请勿向任何人提供此验证码。感谢您使用{}！", sysName, code, sysName));
        JSONObject result = JSONObject.parseObject(HttpUtil.post(smsUrl + "/sms", form));
        if (result == null || !"ok".equalsIgnoreCase(result.getString("status"))) {
            throw new Exception(result == null ? "短信发送失败" : result.getString("description"));
        }
        // Reached only when the gateway answered "ok", so a failed send stores nothing new.
        captchaService.storeCaptcha(KEY_PREFIX + phone, code);
        return result.getString("description");
    }

    @Override
    public boolean checkSmsCode(String phone, String userCode) throws Exception {
        String key = KEY_PREFIX + phone;
        boolean valid = captchaService.validateCaptcha(userCode, captchaService.queryCaptcha(key));
        // Removing the code only on success lets a mistyped code be retried against the same
        // stored value.
        if (valid) {
            captchaService.removeCaptcha(key);
        }
        return valid;
    }
}
