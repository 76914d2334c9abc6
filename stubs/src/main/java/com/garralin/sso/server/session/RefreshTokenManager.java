// Stand-in for the outside SSO library (com.garralin.sso): refresh tokens in Redis.
package com.garralin.sso.server.session;

import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.RefreshTokenContent;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Component;

@Component
public class RefreshTokenManager {

    private static final String KEY = SsoRedis.PREFIX + "rt:";

    private final SsoRedis redis;

    @Value("${sso.timeout:7200}")
    private int timeout;

    public RefreshTokenManager(RedisConnectionFactory factory) {
        this.redis = new SsoRedis(factory);
    }

    /** A refresh token outlives its access token: twice sso.timeout. */
    public String generate(AccessTokenContent content, String accessToken) {
        String refreshToken = SsoRedis.random("RT-");
        redis.set(KEY + refreshToken, new RefreshTokenContent(content, accessToken), 2L * timeout);
        return refreshToken;
    }

    /** Null for a blank, unknown or expired refresh token. */
    public RefreshTokenContent validate(String refreshToken) {
        return redis.get(KEY, refreshToken);
    }
}
