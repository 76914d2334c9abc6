// Stand-in for the outside SSO library (com.garralin.sso): access tokens in Redis, indexed by ticket and by user id.
package com.garralin.sso.server.session;

import com.garralin.sso.server.common.AccessTokenContent;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class AccessTokenManager {

    private static final String KEY = SsoRedis.PREFIX + "at:";
    /** Ticket to the set of tokens issued under it. */
    private static final String TGT_KEY = SsoRedis.PREFIX + "at-tgt:";
    /** User id to the user's latest token. */
    private static final String USER_KEY = SsoRedis.PREFIX + "at-user:";

    private final SsoRedis redis;

    @Value("${sso.timeout:7200}")
    private int timeout;

    public AccessTokenManager(RedisConnectionFactory factory) {
        this.redis = new SsoRedis(factory);
    }

    public String generate(AccessTokenContent content) {
        String accessToken = SsoRedis.random("AT-");
        create(accessToken, content);
        return accessToken;
    }

    /** Stores the content under the token for sso.timeout seconds and records it for its ticket and user. */
    public void create(String accessToken, AccessTokenContent content) {
        redis.set(KEY + accessToken, content, timeout);
        if (content.getCodeContent() != null && StringUtils.hasText(content.getCodeContent().getTgt())) {
            String tgtKey = TGT_KEY + content.getCodeContent().getTgt();
            redis.template().opsForSet().add(tgtKey, accessToken);
            redis.expire(tgtKey, timeout);
        }
        if (content.getUser() != null && StringUtils.hasText(content.getUser().getId())) {
            redis.set(USER_KEY + content.getUser().getId(), accessToken, timeout);
        }
    }

    /** Null for a blank, unknown or expired token. */
    public AccessTokenContent get(String accessToken) {
        return redis.get(KEY, accessToken);
    }

    /** Extends the token's life; false when the token is blank, unknown or expired. */
    public boolean refresh(String accessToken) {
        AccessTokenContent content = get(accessToken);
        if (content == null) {
            return false;
        }
        create(accessToken, content);
        return true;
    }

    public int getExpiresIn() {
        return timeout;
    }

    /** The user's current token, or null. */
    public String getAccessTokenByUserId(String userId) {
        String accessToken = redis.get(USER_KEY, userId);
        return get(accessToken) != null ? accessToken : null;
    }

    public void removeOnlineUser(String userId) {
        if (StringUtils.hasText(userId)) {
            redis.delete(USER_KEY + userId);
        }
    }

    /** Removes every token issued under the ticket. */
    public void remove(String tgt) {
        if (!StringUtils.hasText(tgt)) {
            return;
        }
        Set<Object> tokens = redis.template().opsForSet().members(TGT_KEY + tgt);
        if (tokens != null) {
            tokens.forEach(token -> removeToken(token.toString()));
        }
        redis.delete(TGT_KEY + tgt);
    }

    public void removeToken(String accessToken) {
        AccessTokenContent content = get(accessToken);
        if (content == null) {
            return;
        }
        redis.delete(KEY + accessToken);
        if (content.getCodeContent() != null && StringUtils.hasText(content.getCodeContent().getTgt())) {
            redis.template().opsForSet().remove(TGT_KEY + content.getCodeContent().getTgt(), accessToken);
        }
        if (content.getUser() != null && accessToken.equals(redis.get(USER_KEY, content.getUser().getId()))) {
            redis.delete(USER_KEY + content.getUser().getId());
        }
    }
}
