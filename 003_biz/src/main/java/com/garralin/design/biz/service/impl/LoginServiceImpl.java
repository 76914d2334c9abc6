/*
 * Handles login through an SSO server in two roles. As a client, it exchanges credentials or an
 * authorization code for an access token and stores it in the HTTP session. As a server, it checks
 * the application and the credentials, opens an SSO session and returns a redirect URL carrying a
 * one-time code. Captcha text is kept in Redis per session id, and the logout helpers build SSO
 * logout URLs or revoke a token. getAccessTokenByCode also records session-to-token and
 * username-to-token mappings in Redis-backed storage, with one entry per session and per username.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.base.support.RedisUtil;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.service.ILoginService;
import com.garralin.design.biz.service.ISsoAppService;
import com.garralin.design.biz.service.ISsoUserService;
import com.garralin.design.biz.service.ISysUserService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.session.redis.RedisSessionMappingStorage;
import com.garralin.sso.client.util.Oauth2Utils;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.sso.client.util.SsoCheckLogin;
import com.garralin.sso.client.util.SsoCheckLoginRedis;
import com.garralin.sso.server.session.CodeManager;
import com.garralin.sso.server.session.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class-level, so every public method runs inside a Spring transaction when called through the
 * proxy.
 */
@Transactional
@Service
public class LoginServiceImpl
        implements ILoginService {

    /**
     * Supplies the SSO server URL, application id and secret used for every token call.
     */
    @Autowired
    private ProjectConfig projectConfig;

    @Autowired
    private RedisUtil redisUtil;

    @Autowired
    private ISysUserService userService;

    /**
     * Redis-backed maps linking access tokens to HTTP sessions and to usernames.
     */
    @Resource
    private RedisSessionMappingStorage sessionMappingStorage;

    @Resource
    private ISsoAppService ssoAppService;

    @Resource
    private ISsoUserService ssoUserService;

    @Resource
    private SessionManager sessionManager;


    @Resource
    private CodeManager codeManager;


    /**
     * Follows the same flow as the two-argument overload; only username and password are used
     * here.
     */
    @Override
    public ResponseDataBase checkLogin(String username, String password, String vCode, String code, HttpServletRequest request) {

        ResponseDataBase response = new ResponseDataBase();
        try {
            // Password-style exchange: the credentials go straight to the SSO server with this
            // application's id and secret.
            Result<RpcAccessToken> results = Oauth2Utils.getAccessToken(projectConfig.getSsoServerUrl(),
                    projectConfig.getSsoAppId(), projectConfig.getSsoAppSecret(),
                    username, password);
            if (ObjectUtil.isNotNull(results) && results.isSuccess()) {
                RpcAccessToken rpcAccessToken = results.getData();
                SessionUtils.setAccessToken(request, rpcAccessToken);

                SsoUser user = rpcAccessToken.getUser();
                // The token and user fields go back in the response under these exact keys, and
                // the token is also kept in the session.
                response.put("token", rpcAccessToken.getAccessToken());
                response.put("userId", user.getId());
                response.put("username", user.getLoginName());
                response.put("alisname", user.getUserName());

                response.put("status", "OK");
                response.put("validateType", "sso");
            } else {
                return ResponseDataBase.error(results.getMessage());
            }

        } catch (Exception e) {
            // Any failure, including a network error, becomes an error response carrying the
            // exception message.
            return ResponseDataBase.error(e.getMessage());
        }

        return response;
    }

    /**
     * Has the same body as the overload above, without the captcha arguments.
     */
    @Override
    public ResponseDataBase checkLogin(String username, String password, HttpServletRequest request) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            Result<RpcAccessToken> results = Oauth2Utils.getAccessToken(projectConfig.getSsoServerUrl(),
                    projectConfig.getSsoAppId(), projectConfig.getSsoAppSecret(),
                    username, password);
            if (ObjectUtil.isNotNull(results) && results.isSuccess()) {
                RpcAccessToken rpcAccessToken = results.getData();
                SessionUtils.setAccessToken(request, rpcAccessToken);

                SsoUser user = rpcAccessToken.getUser();
                response.put("token", rpcAccessToken.getAccessToken());
                response.put("userId", user.getId());
                response.put("username", user.getLoginName());
                response.put("alisname", user.getUserName());

                response.put("status", "OK");
                response.put("validateType", "sso");
            } else {
                return ResponseDataBase.error(results.getMessage());
            }

        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }

        return response;
    }

    @Override
    public void storeCaptcha(String sessionId, String captchaText) {
        // Each session has its own key, so concurrent sessions do not overwrite each other's
        // captcha.
        String key = sessionId + "-captchaText";
        // The entry expires after 3 minutes, after which queryCaptcha finds nothing for this
        // session.
        redisUtil.set(key, captchaText, 3L, TimeUnit.MINUTES);
    }

    @Override
    public String queryCaptcha(String sessionId) {
        String key = sessionId + "-captchaText";
        return (String) redisUtil.get(key);
    }

    @Override
    public String redirectToSsoLogin(String redirectUri) {
        String loginUrl = "";
        try {
            // Produces "<server>/login?appId=<id>&redirectUri=<encoded uri>". The redirect URI is
            // URL-encoded so its own query string stays inside one parameter.
            loginUrl = projectConfig.getSsoServerUrl() + "/login"
                    + "?"
                    + "appId" + "=" + projectConfig.getSsoAppId()
                    + "&"
                    + "redirectUri" + "=" + URLEncoder.encode(redirectUri, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return loginUrl;
    }

    @Override
    public String getSsoLogoutUrl(String redirectUri, HttpServletRequest request) {
        // One variant uses SsoCheckLogin; getSsoLogoutRedisUrl below uses the Redis-backed
        // SsoCheckLoginRedis.
        SsoCheckLogin ssoCheckLogin = new SsoCheckLogin(projectConfig.getSsoServerUrl());
        return ssoCheckLogin.userLogut(redirectUri, request);
    }

    @Override
    public String getSsoLogoutRedisUrl(String redirectUri, HttpServletRequest request) {
        SsoCheckLoginRedis ssoCheckLogin = new SsoCheckLoginRedis(projectConfig.getSsoServerUrl());
        return ssoCheckLogin.userLogut(redirectUri, request);
    }

    @Override
    public Result ssoLogin(String redirectUri, String appId, String username, String password, HttpServletRequest request, HttpServletResponse response) throws UnsupportedEncodingException {
        Map<String, String> data = new HashMap<>();
        // An unknown application is rejected before any credential check.
        if (!ssoAppService.exists(appId)) {
            return Result.createError("非法应用");
        }

        Result<SsoUser> result = ssoUserService.login(username, password);
        if (!result.isSuccess()) {
            return Result.createError(result.getMessage());
        }

        // Opens the SSO session for the user. The returned ticket is bound to a one-time code for
        // the redirect.
        String tgt = sessionManager.setUser(result.getData(), request, response);
        String redirectUrl = generateCodeAndRedirect(redirectUri, tgt);
        data.put("redirect", redirectUrl);
        return Result.createSuccess(data);
    }

    @Override
    public Result<RpcAccessToken> getAccessTokenByCode(String code,
                                                       HttpServletRequest request) {

        // Exchanges an authorization code for a token.
        Result<RpcAccessToken> result = Oauth2Utils.getAccessToken(projectConfig.getSsoServerUrl(), projectConfig.getSsoAppId(),
                projectConfig.getSsoAppSecret(), code);
        // If the exchange yields no data, nothing is stored, but the result is still returned so
        // the caller sees the failure.
        setAccessTokenInSession(result.getData(), request);
        return result;
    }

    @Override
    public ResponseDataBase restLogout(HttpServletRequest request, String accessToken) {
        // The local session is invalidated before the revoke call, so it ends even if the
        // server-side revoke fails.
        SessionUtils.invalidate(request);
        Result<RpcAccessToken> result = Oauth2Utils.revokeAccessToken(projectConfig.getSsoServerUrl(), accessToken);
        if (result.isSuccess()) {
            return ResponseDataBase.ok();
        } else {
            return ResponseDataBase.error("退出失败");
        }
    }


    private boolean setAccessTokenInSession(RpcAccessToken rpcAccessToken, HttpServletRequest request) {
        if (rpcAccessToken == null) {
            return false;
        }
        SessionUtils.setAccessToken(request, rpcAccessToken);
        // The session mappings are recorded only when a token is present, since the login name is
        // read from the token's user.
        recordSession(request, rpcAccessToken.getAccessToken(), rpcAccessToken.getUser().getLoginName());
        return true;
    }


    private void recordSession(HttpServletRequest request, String accessToken, String userName) {
        // getSession creates a session if none exists. The old entries are removed before the new
        // ones are added, so each session and each username maps to a single token, and the latest
        // login wins.
        HttpSession session = request.getSession();

        // 先移除Session，再添加Session-Token映射
        sessionMappingStorage.removeBySessionById(session.getId());
        sessionMappingStorage.addSessionById(accessToken, session);

        // 移除用户名-Token映射，插入新的映射
        sessionMappingStorage.removeTokenByUserName(userName);
        sessionMappingStorage.addTokenByUserName(accessToken, userName);
    }


    private String generateCodeAndRedirect(String redirectUri, String tgt) throws UnsupportedEncodingException {
        // The code is bound to the SSO ticket and to the redirect URI it will be sent to.
        String code = codeManager.generate(tgt, true, redirectUri);
        return authRedirectUri(redirectUri, code);
    }


    private String authRedirectUri(String redirectUri, String code) throws UnsupportedEncodingException {
        StringBuilder sbf = new StringBuilder(redirectUri);
        // Chooses the separator. For example, "a?x=1" becomes "a?x=1&code=C" and "a" becomes
        // "a?code=C".
        if (redirectUri.indexOf("?") > -1) {
            sbf.append("&");
        } else {
            sbf.append("?");
        }
        sbf.append("code").append("=").append(code);
        // The whole URL is UTF-8 decoded before it is returned, so percent-encoded parts of
        // redirectUri come back decoded.
        return URLDecoder.decode(sbf.toString(), "utf-8");
    }
}
