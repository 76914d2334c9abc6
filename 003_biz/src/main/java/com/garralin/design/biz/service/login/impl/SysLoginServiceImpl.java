/*
 * Handles password login, SSO redirect, code exchange and logout for the application, delegating
 * token issue to IOauth2Service or to the SSO server through Oauth2Utils. Both checkLogin
 * overloads request an access token with the configured app id and secret, store it in the HTTP
 * session and return token and user fields. A ResetPasswordException becomes a reset-password
 * response rather than a plain error. The code-exchange path also records which session and which
 * user name belong to the new access token, replacing earlier entries in the mapping storage.
 * Logout invalidates the session and revokes the token on the SSO server.
 */
package com.garralin.design.biz.service.login.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.Exception.ResetPasswordException;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.entity.SysUserRole;
import com.garralin.design.biz.mapper.SysUserSecurityMapper;
import com.garralin.design.biz.service.login.ISysLoginService;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.ISysUserRoleService;
import com.garralin.design.biz.util.PasswordUtil;
import com.garralin.sso.client.enums.GrantTypeEnum;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.session.redis.RedisSessionMappingStorage;
import com.garralin.sso.client.util.Oauth2Utils;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.sso.client.util.SsoCheckLogin;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统登录接口
 *
 * @Title: SysLoginServiceImpl
 */
@Service
@Transactional
public class SysLoginServiceImpl implements ISysLoginService {

    private static final Logger log = LoggerFactory.getLogger(SysLoginServiceImpl.class);
    @Autowired
    private ProjectConfig projectConfig;
    @Autowired
    private RedisSessionMappingStorage sessionMappingStorage;
    @Autowired
    private ISysUserRoleService sysUserRoleService;
    @Autowired
    private IOauth2Service ssoOauth2Service;
    @Autowired
    private SysUserSecurityMapper sysUserSecurityMapper;
    @Autowired
    private PasswordUtil passwordUtil;
    @Value("${password.forceChangeInitPWD:true}")
    private Boolean forceChangeInitPWD;
    /**
     * Read from sso.setting.singeUser, false when unset, and only echoed back by validUserOnline.
     */
    @Value("${sso.setting.singeUser:false}")
    private Boolean singeUser;

    /**
     * Uses the password-plus-captcha grant, passing uuid and code as the captcha pair and empty
     * strings for the other request fields. Unlike the two-argument overload, it returns roles but
     * no refresh token.
     */
    @Override
    public ResponseDataBase checkLogin(String username, String password, String uuid, String code,
                                       HttpServletRequest request) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            RpcAccessToken rpcAccessToken = ssoOauth2Service.getAccessToken(GrantTypeEnum.PASSWORD_CAPTCHA.getValue(),
                    projectConfig.getSsoAppId(), projectConfig.getSsoAppSecret(), "", username, password, "", uuid,
                    code);
            SessionUtils.setAccessToken(request, rpcAccessToken);
            SsoUser user = rpcAccessToken.getUser();
            response.put("token", rpcAccessToken.getAccessToken());
            response.put("userId", user.getId());
            response.put("username", user.getLoginName());
            response.put("alisname", user.getUserName());
            response.put("role", sysUserRoleService.listObjs(Wrappers.lambdaQuery(SysUserRole.class)
                    .eq(SysUserRole::getUserid, user.getId()).select(SysUserRole::getRoleid), roleId -> (String) roleId));
            response.put("status", "OK");
            response.put("validateType", "sso");
            response.put("passwordPolicy", user.getPasswordPolicy());
            response.put("userCatalog", user.getUserCatalog());
            response.put("regionCode", user.getRegionCode());
            response.put("regionName", user.getRegionName());
            return response;
        } catch (Exception e) {
            // ResetPasswordException gets its own response type so the client can tell a required
            // password reset from a failed login. Every other exception becomes an error carrying
            // its message.
            if (e instanceof ResetPasswordException) {
                return ResponseDataBase.resetPassword(e.getMessage());
            }
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @Override
    public ResponseDataBase checkLogin(String username, String password, HttpServletRequest request) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            // Plain password grant with no captcha, using the same empty placeholders. Here the
            // refresh token is returned to the caller and roles are not.
            RpcAccessToken rpcAccessToken = ssoOauth2Service.getAccessToken(GrantTypeEnum.PASSWORD.getValue(),
                    projectConfig.getSsoAppId(), projectConfig.getSsoAppSecret(), "", username, password, "", "", "");
            SessionUtils.setAccessToken(request, rpcAccessToken);
            SsoUser user = rpcAccessToken.getUser();
            response.put("token", rpcAccessToken.getAccessToken());
            response.put("refreshToken", rpcAccessToken.getRefreshToken());
            response.put("userId", user.getId());
            response.put("username", user.getLoginName());
            response.put("alisname", user.getUserName());
            response.put("status", "OK");
            response.put("validateType", "sso");
            response.put("passwordPolicy", user.getPasswordPolicy());
            response.put("regionCode", user.getRegionCode());
            response.put("regionName", user.getRegionName());
            response.put("userCatalog", user.getUserCatalog());
            return response;
        } catch (Exception e) {
            if (e instanceof ResetPasswordException) {
                return ResponseDataBase.resetPassword(e.getMessage());
            }
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Builds serverUrl/login?appId=...&redirectUri=... with the redirect URI URL-encoded as UTF-8,
     * so "a/b?c" becomes "a%2Fb%3Fc". If encoding fails, the empty string is returned.
     */
    @Override
    public String redirectToSsoLogin(String redirectUri) {
        String loginUrl = "";
        try {
            loginUrl = projectConfig.getSsoServerUrl() + "/login" + "?" + "appId" + "=" + projectConfig.getSsoAppId()
                    + "&" + "redirectUri" + "=" + URLEncoder.encode(redirectUri, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return loginUrl;

    }

    @Override
    public String getSsoLogoutUrl(String redirectUri, HttpServletRequest request) {
        // A new SsoCheckLogin is built on each call from the configured server URL, and the logout
        // URL comes from it.
        SsoCheckLogin ssoCheckLogin = new SsoCheckLogin(projectConfig.getSsoServerUrl());
        return ssoCheckLogin.userLogut(redirectUri, request);
    }

    @Override
    public Result<RpcAccessToken> getAccessTokenByCode(String code, HttpServletRequest request) {
        // Exchanges the authorization code at the SSO server. Token data, when present, is stored
        // in the session and in the mappings, and the Result is returned unchanged either way, so
        // callers must check it.
        Result<RpcAccessToken> result = Oauth2Utils.getAccessToken(projectConfig.getSsoServerUrl(),
                projectConfig.getSsoAppId(), projectConfig.getSsoAppSecret(), code);
        setAccessTokenInSession(result.getData(), request);
        return result;
    }

    @Override
    public ResponseDataBase restLogout(HttpServletRequest request, String access_token) {
        // The local session is invalidated before the remote revoke, so it is already gone when a
        // failed revoke leads to the error response.
        SessionUtils.invalidate(request);
        Result<RpcAccessToken> result = Oauth2Utils.revokeAccessToken(projectConfig.getSsoServerUrl(), access_token);
        if (result.isSuccess()) {
            return ResponseDataBase.ok();
        }
        return ResponseDataBase.error("退出失败");
    }

    @Override
    public boolean checkIsResetPassword(String accessToken) {
        return ssoOauth2Service.checkIsResetPassword(accessToken);
    }

    @Override
    public ResponseDataBase validUserOnline(String username, String password) {
        ResponseDataBase response = new ResponseDataBase();
        // The client receives the online check together with the single-user setting in one
        // response.
        boolean isLogin = ssoOauth2Service.validUserOnline(username, password);
        response.put("singeUser", singeUser);
        response.put("isLogin", isLogin);
        return response;
    }

    /**
     * Returns false and stores nothing when the exchange produced no token. Otherwise it saves the
     * token in the session and records the session and user-name mappings.
     */
    private boolean setAccessTokenInSession(RpcAccessToken rpcAccessToken, HttpServletRequest request) {
        if (rpcAccessToken == null) {
            return false;
        }
        SessionUtils.setAccessToken(request, rpcAccessToken);
        recordSession(request, rpcAccessToken.getAccessToken(), rpcAccessToken.getUser().getLoginName());
        return true;
    }

    /**
     * Each remove runs before its matching add. The entry stored under this session id is cleared
     * before the new token is linked to the session, and the token entry for this user name is
     * cleared before the new token is linked to that name.
     */
    private void recordSession(HttpServletRequest request, String accessToken, String userName) {
        HttpSession session = request.getSession();
        sessionMappingStorage.removeBySessionById(session.getId());
        /**
         * 将新accessToken和session保存到映射关系中
         */
        sessionMappingStorage.addSessionById(accessToken, session);
        sessionMappingStorage.removeTokenByUserName(userName);
        /**
         * 将新accessToken和username建立映射关系
         */
        sessionMappingStorage.addTokenByUserName(accessToken, userName);
    }

}
