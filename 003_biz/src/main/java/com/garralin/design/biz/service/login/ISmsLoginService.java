package com.garralin.design.biz.service.login;

/**
 * 短信登录接口
 *
 * @description: 短信登录接口
 **/

public interface ISmsLoginService {
    /**
     * 获取短信验证码
     * @param phone
     * @return
     * @throws Exception
     */
    String getSmsCodeByTel(String phone) throws Exception;

    /**
     * 短信验证码校验
     * @param phone 电话
     * @param userCode 用户输入的短信验证码
     * @return
     * @throws Exception
     */
    boolean checkSmsCode(String phone, String userCode) throws Exception;

}
