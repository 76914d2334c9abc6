/*
 * Login operations against the local system and the SSO server. They cover credential checks with
 * or without a captcha, building SSO login and logout URLs, and exchanging an SSO code for an
 * access token. They also cover logout by token, whether a password reset is due, and whether an
 * account is online.
 */
package com.garralin.design.biz.service.login;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;

import javax.servlet.http.HttpServletRequest;

/**
 * 系统登录，查询用户等
 *
 */
public interface ISysLoginService {
    /**
     * Overload of checkLogin that also takes a captcha value and its type.
     */
    ResponseDataBase checkLogin(String username, String password, String captcha, String captchaType, HttpServletRequest request);

    /**
     * 根据用户名查询信息
     * @param username
     * @param password
     * @return
     */
    ResponseDataBase checkLogin(String username, String password, HttpServletRequest request);

    String redirectToSsoLogin(String backUrl);

    String getSsoLogoutUrl(String afterLogoutUrl,HttpServletRequest request);

    Result<RpcAccessToken> getAccessTokenByCode(String code,HttpServletRequest request);

    ResponseDataBase restLogout(HttpServletRequest request, String token);

    /**
     *  根据访问令牌判断是否需要更新密码
     * @param accessToken
     * @return
     */
    boolean checkIsResetPassword(String accessToken);
    /**
     * 查看账号是否在线
     */
    ResponseDataBase validUserOnline(String username,String password);
}
