/*
 * Produces long ids by delegating each call to the Snowflake obtained from IdUtil.getSnowflake()
 * when the instance is created.
 */
package com.garralin.design.base.support;

import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;

/**
 * 雪花算法 id 生成器，线程安全
 */
public class SnowflakeIdWorker {

    private final Snowflake snowflake = IdUtil.getSnowflake();

    public long nextId() {
        return snowflake.nextId();
    }
}
