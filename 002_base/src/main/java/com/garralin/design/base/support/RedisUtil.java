/*
 * Thin wrapper over RedisTemplate value operations: set writes a value with an expiry, and get
 * reads it back.
 */
package com.garralin.design.base.support;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 缓存读写
 */
@Component
public class RedisUtil {

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    public void set(String key, Object value, long timeout, TimeUnit unit) {
        // The entry expires after timeout in unit; for example, 30 and MINUTES keep it for half an
        // hour.
        redisTemplate.opsForValue().set(key, value, timeout, unit);
    }

    public Object get(String key) {
        // A null key returns null without contacting Redis. An absent or expired key also gives
        // null.
        return key == null ? null : redisTemplate.opsForValue().get(key);
    }
}
