// Stand-in for the outside SSO library (com.garralin.sso): Redis access shared by the ticket, code and token stores.
package com.garralin.sso.server.session;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.SerializationException;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.util.StringUtils;

/**
 * String keys, JDK-serialized values, every entry with a time to live.
 */
class SsoRedis {

    static final String PREFIX = "sso:";

    private final RedisTemplate<String, Object> template = new RedisTemplate<>();

    SsoRedis(RedisConnectionFactory factory) {
        template.setConnectionFactory(factory);
        template.setKeySerializer(StringRedisSerializer.UTF_8);
        template.setHashKeySerializer(StringRedisSerializer.UTF_8);
        template.setValueSerializer(new JdkSerializationRedisSerializer(SsoRedis.class.getClassLoader()));
        template.afterPropertiesSet();
    }

    /** A random value that cannot be guessed (UUID from SecureRandom). */
    static String random(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    void set(String key, Object value, long seconds) {
        template.opsForValue().set(key, value, seconds, TimeUnit.SECONDS);
    }

    /** Null for a blank or unknown key, or a value that no longer reads. */
    @SuppressWarnings("unchecked")
    <T> T get(String key, String id) {
        if (!StringUtils.hasText(id)) {
            return null;
        }
        try {
            return (T) template.opsForValue().get(key + id);
        } catch (SerializationException | ClassCastException e) {
            return null;
        }
    }

    boolean expire(String key, long seconds) {
        return Boolean.TRUE.equals(template.expire(key, seconds, TimeUnit.SECONDS));
    }

    void delete(String key) {
        template.delete(key);
    }

    RedisTemplate<String, Object> template() {
        return template;
    }
}
