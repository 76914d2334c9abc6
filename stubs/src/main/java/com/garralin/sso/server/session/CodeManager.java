// Stand-in for the outside SSO library (com.garralin.sso): single-use authorization codes, in Redis.
package com.garralin.sso.server.session;

import com.garralin.sso.server.common.CodeContent;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Component;

@Component
public class CodeManager {

    private static final String KEY = SsoRedis.PREFIX + "code:";

    /** A code must be exchanged within five minutes. */
    private static final long CODE_SECONDS = 300;

    private final SsoRedis redis;

    public CodeManager(RedisConnectionFactory factory) {
        this.redis = new SsoRedis(factory);
    }

    public String generate(String tgt, boolean fromBrowser, String redirectUri) {
        String code = SsoRedis.random("code-");
        redis.set(KEY + code, new CodeContent(tgt, fromBrowser, redirectUri), CODE_SECONDS);
        return code;
    }

    /** The code's content, removed so that it cannot be used again; null when unknown or expired. */
    public CodeContent getAndRemove(String code) {
        CodeContent content = redis.get(KEY, code);
        if (content != null) {
            redis.delete(KEY + code);
        }
        return content;
    }
}
