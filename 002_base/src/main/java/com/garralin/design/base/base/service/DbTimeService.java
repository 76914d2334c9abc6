/*
 * Reads the current time from the database's clock rather than the JVM's. Each call runs one
 * SELECT CURRENT_TIMESTAMP query, and nothing is cached.
 */
package com.garralin.design.base.base.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 数据库时间
 */
@Service
public class DbTimeService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public Date getCurrentTime() {
        return jdbcTemplate.queryForObject("SELECT CURRENT_TIMESTAMP", Date.class);
    }
}
