/*
 * Supplies MyBatis-Plus with numeric ids from one lazily created SnowflakeIdWorker, and can also
 * return an id as a decimal string.
 */
package com.garralin.design.base.support;

import com.baomidou.mybatisplus.core.incrementer.IdentifierGenerator;

import org.springframework.stereotype.Component;

@Component
public class MybatisIdGenerator implements IdentifierGenerator {
    private SnowflakeIdWorker worker = null;

    private SnowflakeIdWorker getWorker() {
        if (worker == null) {
            worker = new SnowflakeIdWorker();
        }
        return worker;
    }
    @Override
    public Number nextId(Object entity) {
        return getWorker().nextId();
    }

    /**
     * Each call draws a fresh id, so an id of 42 is returned as "42".
     */
    public String nextUUID(Object entity) {
        Long uid = getWorker().nextId();
        return uid.toString();
    }
}
