// Stand-in for the outside SSO library (com.garralin.sso): session and user-name mappings of access tokens, in Redis.
package com.garralin.sso.client.session.redis;

import com.garralin.sso.client.session.SessionMappingStorage;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * A bean of its own as well, so that callers asking for this class find one when sso.enable is off.
 * Entries live as long as an access token (sso.timeout).
 */
@Component
public class RedisSessionMappingStorage implements SessionMappingStorage {

    private static final String SESSION_KEY = "sso:map-session:";
    private static final String TOKEN_KEY = "sso:map-token:";
    private static final String USER_KEY = "sso:map-user:";

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Value("${sso.timeout:7200}")
    private int timeout;

    @Override
    public void addSessionById(String accessToken, HttpSession session) {
        if (!StringUtils.hasText(accessToken) || session == null) {
            return;
        }
        redisTemplate.opsForValue().set(SESSION_KEY + session.getId(), accessToken, timeout, TimeUnit.SECONDS);
        redisTemplate.opsForValue().set(TOKEN_KEY + accessToken, session.getId(), timeout, TimeUnit.SECONDS);
    }

    @Override
    public void removeBySessionById(String sessionId) {
        if (!StringUtils.hasText(sessionId)) {
            return;
        }
        String accessToken = redisTemplate.opsForValue().get(SESSION_KEY + sessionId);
        redisTemplate.delete(SESSION_KEY + sessionId);
        if (accessToken != null) {
            redisTemplate.delete(TOKEN_KEY + accessToken);
        }
    }

    @Override
    public String removeByAccessToken(String accessToken) {
        if (!StringUtils.hasText(accessToken)) {
            return null;
        }
        String sessionId = redisTemplate.opsForValue().get(TOKEN_KEY + accessToken);
        redisTemplate.delete(TOKEN_KEY + accessToken);
        if (sessionId != null) {
            redisTemplate.delete(SESSION_KEY + sessionId);
        }
        return sessionId;
    }

    @Override
    public void addTokenByUserName(String accessToken, String userName) {
        if (StringUtils.hasText(accessToken) && StringUtils.hasText(userName)) {
            redisTemplate.opsForValue().set(USER_KEY + userName, accessToken, timeout, TimeUnit.SECONDS);
        }
    }

    @Override
    public void removeTokenByUserName(String userName) {
        if (StringUtils.hasText(userName)) {
            redisTemplate.delete(USER_KEY + userName);
        }
    }

    @Override
    public String getTokenByUserName(String userName) {
        return StringUtils.hasText(userName) ? redisTemplate.opsForValue().get(USER_KEY + userName) : null;
    }
}
