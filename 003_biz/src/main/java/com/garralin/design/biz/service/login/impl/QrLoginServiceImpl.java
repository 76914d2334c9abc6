/*
 * Implements QR-code login through a Redis entry under "QR_LOGIN:" + qrId shared by a browser and
 * a phone. generateQrCode stores the WAITING marker with the configured timeout and returns the id
 * and a base64 PNG of it. autoLogin, given the phone's access token, replaces the marker with that
 * token's user. getLoginInfo returns null while waiting; once a user is present it deletes the
 * entry and issues ticket, access and refresh tokens for the current session.
 */
package com.garralin.design.biz.service.login.impl;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

import com.garralin.design.base.config.SsoConfigProp;
import com.garralin.design.biz.service.login.IQrLoginService;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.HttpServletUtil;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import cn.hutool.extra.qrcode.QrCodeUtil;
import cn.hutool.extra.qrcode.QrConfig;

/**
 * 二维码登录：二维码id 存入 Redis（sso.setting.qr-timeout 秒），手机端用已登录的 token 确认后记录其用户，
 * 浏览器查询到该用户时其会话随之登录
 */
@Service
public class QrLoginServiceImpl implements IQrLoginService, com.garralin.design.biz.service.IQrLoginService {

    private static final String KEY_PREFIX = "QR_LOGIN:";
    /** 已生成、尚未扫码确认的标记 */
    private static final String WAITING = "";

    @Autowired
    private SsoConfigProp ssoConfigProp;

    @Autowired
    private AccessTokenManager accessTokenManager;

    @Autowired
    private RefreshTokenManager refreshTokenManager;

    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    @Override
    public HashMap<String, Object> generateQrCode() {
        String qrId = UUID.randomUUID().toString();
        // The timeout setting is applied in seconds.
        redisTemplate.opsForValue().set(KEY_PREFIX + qrId, WAITING, ssoConfigProp.getQrTimeout(), TimeUnit.SECONDS);
        HashMap<String, Object> map = new HashMap<>();
        map.put("qrId", qrId);
        // The QR image encodes only the id, using default QrConfig settings.
        map.put("qrCode", QrCodeUtil.generateAsBase64(qrId, new QrConfig(), "png"));
        return map;
    }

    @Override
    public SsoUser getLoginInfo(String qrId) throws Exception {
        Object value = redisTemplate.opsForValue().get(KEY_PREFIX + qrId);
        // A missing entry means the code expired or was already used for a login.
        if (value == null) {
            throw new Exception("二维码已失效");
        }
        if (WAITING.equals(value)) {
            return null;
        }
        // 手机端已确认：二维码用掉，为浏览器的会话发放令牌（同密码登录）
        if (!Boolean.TRUE.equals(redisTemplate.delete(KEY_PREFIX + qrId))) {
            throw new Exception("二维码已失效");
        }
        SsoUser user = (SsoUser) value;
        HttpServletRequest request = HttpServletUtil.getRequest();
        // Outside a request no tokens are issued or stored, but the confirmed user is still
        // returned.
        if (request != null) {
            String tgt = ticketGrantingTicketManager.generate(user);
            // The tokens are built as in a password login, from the new ticket, the user and the
            // configured app id; the access token is set on the user before both go into the
            // session.
            AccessTokenContent content = new AccessTokenContent(new CodeContent(tgt, false, null), user, ssoConfigProp.getAppId());
            String accessToken = accessTokenManager.generate(content);
            String refreshToken = refreshTokenManager.generate(content, accessToken);
            user.setToken(accessToken);
            SessionUtils.setAccessToken(request, new RpcAccessToken(accessToken, accessTokenManager.getExpiresIn(), refreshToken, user));
        }
        return user;
    }

    @Override
    public Boolean autoLogin(String qrId, String token) {
        AccessTokenContent content = accessTokenManager.get(token);
        String key = KEY_PREFIX + qrId;
        // An unknown or expired token, or a QR entry that is missing or expired, gives false
        // without touching Redis.
        if (content == null || redisTemplate.opsForValue().get(key) == null) {
            return false;
        }
        // Confirming restarts the timeout, and an entry that already holds a user is overwritten
        // by the latest confirming token's user.
        redisTemplate.opsForValue().set(key, content.getUser(), ssoConfigProp.getQrTimeout(), TimeUnit.SECONDS);
        return true;
    }
}
