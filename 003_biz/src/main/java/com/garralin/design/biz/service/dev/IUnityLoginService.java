package com.garralin.design.biz.service.dev;

import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 统一登录服务，每种用户体系（sso.setting.login-type）一个实现
 */
public interface IUnityLoginService {

    /**
     * 用户名密码校验
     * @param username 用户名
     * @param password 密码
     * @return 登录用户
     */
    Result<SsoUser> login(String username, String password);

    /**
     * 系统登录（验证码为空时不校验）
     * @param username 用户名
     * @param password 密码
     * @param tel 电话
     * @param uuid 验证码uuid
     * @param code 验证码
     * @return 登录用户，需要重置密码时 code 为 3003
     */
    Result<SsoUser> login(String username, String password, String tel, String uuid, String code, HttpServletRequest request);

    /**
     * 用户是否需要重置密码
     * @param userId 用户id
     * @return true 需要重置
     */
    boolean checkIsResetPassword(String userId);

    /**
     * 输出图片验证码，验证码以 uid 存储
     */
    void createCaptchaPng(HttpServletRequest request, HttpServletResponse response, String uid);

    /**
     * 生成文本验证码
     * @return uid 与 text
     */
    Object createCaptchaText(HttpServletRequest request);

    /**
     * 退出登录
     * @param token 访问令牌
     * @return true 已退出
     */
    boolean loginOut(HttpServletRequest request, String token);

    /**
     * 登录类型（UserSysEnum）
     * @return 类型
     */
    String getLoginType();
}
