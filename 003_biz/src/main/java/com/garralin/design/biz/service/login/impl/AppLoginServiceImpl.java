/*
 * Completes a one-click mobile login. The process id, token and optional auth code are posted to
 * the one-login service's /check endpoint, and a successful reply's result is used as a phone
 * number to find the local user. That user's account and stored password are exchanged through the
 * OAuth2 service for an access token, which is put in the session and returned. Rejections come
 * back as ResponseDataBase.error; exceptions from the HTTP call or the lookups propagate to the
 * caller.
 */
package com.garralin.design.biz.service.login.impl;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.dto.OneLoginResponseData;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserSecurity;
import com.garralin.design.biz.mapper.SysUserSecurityMapper;
import com.garralin.design.biz.service.login.IAppLoginService;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.ISysUserService;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.SessionUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 一键登录：向一键登录服务（oneLogin.url）校验 processId、token、authCode 换取手机号，按手机号找到用户后签发令牌
 */
@Service
public class AppLoginServiceImpl implements IAppLoginService {

    /**
     * Defaults to empty when not configured, in which case the posted URL is just "/check".
     */
    @Value("${oneLogin.url:}")
    private String oneLoginUrl;

    @Autowired
    private ProjectConfig projectConfig;
    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private SysUserSecurityMapper sysUserSecurityMapper;
    @Autowired
    private IOauth2Service ssoOauth2Service;

    @Override
    public ResponseDataBase LoginAppByOneLogin(HttpServletRequest request, String processId, String token, String authCode) throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("process_id", processId);
        form.put("token", token);
        // authcode is added to the form only when one is provided.
        if (StrUtil.isNotBlank(authCode)) {
            form.put("authcode", authCode);
        }
        OneLoginResponseData data = JSON.parseObject(HttpUtil.post(oneLoginUrl + "/check", form), OneLoginResponseData.class);
        // A null reply, a status other than 200, or a blank result all count as failed
        // verification.
        if (data == null || data.getStatus() != 200 || StrUtil.isBlank(data.getResult())) {
            // The message appends the service's error_msg, and only the prefix when the reply was
            // null.
            return ResponseDataBase.error("一键登录校验失败：" + (data == null ? "" : data.getError_msg()));
        }
        // The verified result is treated as the phone number that identifies the local user.
        SysUser user = sysUserService.queryOneByTel(data.getResult());
        if (user == null) {
            return ResponseDataBase.error("此手机号码未注册");
        }
        // The password comes from the security row keyed by user id and is passed as stored; it is
        // empty when the user has no such row.
        SysUserSecurity security = sysUserSecurityMapper.selectById(user.getId());
        String password = security == null ? "" : security.getPassword();
        // Only RuntimeException from issuing or storing the token becomes an error response;
        // checked exceptions still propagate.
        try {
            RpcAccessToken rpcAccessToken = ssoOauth2Service.getAccessToken(projectConfig.getSsoAppId(),
                    projectConfig.getSsoAppSecret(), user.getAccout(), password, token);
            // The token is stored in the request's session before the response is built, so the
            // session is logged in as well.
            SessionUtils.setAccessToken(request, rpcAccessToken);
            SsoUser ssoUser = rpcAccessToken.getUser();
            ResponseDataBase response = new ResponseDataBase();
            response.put("token", rpcAccessToken.getAccessToken());
            response.put("expiresIn", rpcAccessToken.getExpiresIn());
            response.put("refreshToken", rpcAccessToken.getRefreshToken());
            // userId comes from the local user, while username, alias and region come from the
            // user attached to the issued token.
            response.put("userId", user.getId());
            response.put("username", ssoUser.getLoginName());
            response.put("alisname", ssoUser.getUserName());
            response.put("status", "OK");
            response.put("validateType", "sso");
            response.put("regionCode", ssoUser.getRegionCode());
            response.put("regionName", ssoUser.getRegionName());
            return response;
        } catch (RuntimeException e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }
}
