/*
 * Recognises tokens of the form guest_ plus a suffix and builds their RpcAccessToken locally from
 * fixed guest values. The lifetime comes from sso.timeout, which Spring writes into a static field
 * through the instance setter, so the static methods use 7200 until the bean is created.
 */
package com.garralin.design.biz.util;

import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 游客令牌：以 guest_ 开头的令牌不在令牌存储中，查询和刷新时原样返回，用户为游客（普通用户级别）
 */
@Component
public class GuestUtil {

    public static final String GUEST_TOKEN_PREFIX = "guest_";

    public static final String GUEST_USER_ID = "guest";

    /**
     * 游客令牌的有效期（秒），与 sso.timeout 相同
     */
    private static int expiresIn = 7200;

    @Value("${sso.timeout:7200}")
    public void setExpiresIn(int timeout) {
        GuestUtil.expiresIn = timeout;
    }

    /**
     * 是否游客令牌
     */
    public static boolean validateGuestToken(String token) {
        // "guest_" alone is refused; at least one character must follow the prefix, as in
        // "guest_1".
        return token != null && token.length() > GUEST_TOKEN_PREFIX.length() && token.startsWith(GUEST_TOKEN_PREFIX);
    }

    /**
     * 游客令牌对应的访问令牌，刷新令牌与访问令牌相同
     */
    public static RpcAccessToken getGuestRpcAccessToken(String token) {
        SsoUser user = new SsoUser();
        user.setId(GUEST_USER_ID);
        user.setUserid(GUEST_USER_ID);
        user.setLoginName(GUEST_USER_ID);
        user.setUserName("游客");
        // The guest has common-user level, so checks that need an admin catalog, such as the
        // password change, refuse it.
        user.setUserCatalog(RoleLevel.commonUser.getValue());
        user.setToken(token);
        // expiresIn is read on each call, so tokens built after the setter runs carry the
        // configured timeout.
        return new RpcAccessToken(token, expiresIn, token, user);
    }
}
