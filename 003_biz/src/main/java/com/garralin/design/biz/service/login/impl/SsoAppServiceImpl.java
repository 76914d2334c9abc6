/*
 * Finds single sign-on client applications in the system table by app key and checks their secrets
 * and redirect addresses. exists and validate both look the app up through findApp. allowsRedirect
 * accepts a redirect when hostOf gives an empty host (a local path), a host equal to serverName,
 * or the host of a stored system URL.
 */
package com.garralin.design.biz.service.login.impl;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.mapper.NsSystemMapper;
import com.garralin.design.biz.service.login.ISsoAppService;
import com.garralin.sso.client.rpc.Result;

/**
 * 单点登录接入应用：应用即系统（sys_system_ns），appId 为 f_appkey，密钥为 f_appsercet
 */
@Service
public class SsoAppServiceImpl implements ISsoAppService, com.garralin.design.biz.service.ISsoAppService {

    @Autowired
    private NsSystemMapper nsSystemMapper;

    @Override
    public boolean exists(String appId) {
        return findApp(appId) != null;
    }

    @Override
    public Result<Void> validate(String appId, String appSecret) {
        SysNsSystem app = findApp(appId);
        if (app == null) {
            return Result.createError("非法应用");
        }
        if (!app.getAppSercet().equals(appSecret)) {
            return Result.createError("appSecret有误");
        }
        return Result.success();
    }

    @Override
    public boolean allowsRedirect(String redirectUri, String serverName) {
        String host = hostOf(redirectUri);
        return host != null && (host.isEmpty() || host.equalsIgnoreCase(serverName) || nsSystemMapper.selectList(new LambdaQueryWrapper<SysNsSystem>()
                .isNotNull(SysNsSystem::getUrl)).stream().anyMatch(app -> host.equalsIgnoreCase(hostOf(app.getUrl()))));
    }

    /**
     * 地址（逐层解码后）为本服务的路径时返回空串；为不带用户信息的 http(s) 绝对地址时返回其主机；否则为 null
     */
    private static String hostOf(String url) {
        try {
            String decoded = url;
            // Decodes until a pass changes nothing, so "%252F" becomes "%2F", then "/", and the
            // checks below see the fully decoded text.
            do {
                url = decoded;
                decoded = URLDecoder.decode(url, "utf-8");
            } while (!decoded.equals(url));
            if (url.matches("/(?![/\\\\])[^\\p{Cntrl}\\s]*")) {
                return "";
            }
            Matcher matcher = Pattern.compile("(?i)^https?://([^/?#\\\\]+)").matcher(url);
            // An authority containing "@" gives null, and a trailing port is dropped.
            return matcher.find() && !matcher.group(1).contains("@") ? matcher.group(1).replaceFirst(":\\d*$", "") : null;
        } catch (Exception e) {
            // Malformed escapes land here and give null, which allowsRedirect treats as refusal.
            return null;
        }
    }

    private SysNsSystem findApp(String appId) {
        if (appId == null) {
            return null;
        }
        return nsSystemMapper.selectOne(new LambdaQueryWrapper<SysNsSystem>().eq(SysNsSystem::getAppKey, appId).last("limit 1"));
    }
}
