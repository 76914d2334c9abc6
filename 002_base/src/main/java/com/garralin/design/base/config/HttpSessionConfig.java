/*
 * Registers a no-op ConfigureRedisAction when spring.redis.disableConfig is true, so Spring
 * Session skips its own Redis configuration step at startup.
 */
package com.garralin.design.base.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.session.data.redis.config.ConfigureRedisAction;

/**
 * 不自动对 Redis 执行配置操作
 */
@Configuration
@ConditionalOnProperty(value = "spring.redis.disableConfig", havingValue = "true")//仅在该配置为true时生效
public class HttpSessionConfig {
    /**
     * Static so Spring can create this bean without first creating the configuration class.
     */
    @Bean
    public static ConfigureRedisAction configureRedisAction() {
        return ConfigureRedisAction.NO_OP;
    }
}
