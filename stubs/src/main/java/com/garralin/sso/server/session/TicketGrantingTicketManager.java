// Stand-in for the outside SSO library (com.garralin.sso): tickets (TGT), the server-side login sessions, in Redis.
package com.garralin.sso.server.session;

import com.garralin.sso.client.rpc.SsoUser;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.stereotype.Component;

@Component
public class TicketGrantingTicketManager {

    private static final String KEY = SsoRedis.PREFIX + "tgt:";

    private final SsoRedis redis;

    @Value("${sso.timeout:7200}")
    private int timeout;

    public TicketGrantingTicketManager(RedisConnectionFactory factory) {
        this.redis = new SsoRedis(factory);
    }

    /** Creates a ticket holding the user, living sso.timeout seconds. */
    public String generate(SsoUser user) {
        String tgt = SsoRedis.random("TGT-");
        redis.set(KEY + tgt, user, timeout);
        return tgt;
    }

    /** The ticket's user with its life extended, or null when unknown or expired. */
    public SsoUser getAndRefresh(String tgt) {
        SsoUser user = redis.get(KEY, tgt);
        if (user != null) {
            redis.expire(KEY + tgt, timeout);
        }
        return user;
    }

    public void remove(String tgt) {
        redis.delete(KEY + tgt);
    }
}
