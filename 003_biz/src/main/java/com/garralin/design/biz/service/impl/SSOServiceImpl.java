/*
 * Answers token checks with false for every token, without reading the token or using Redis.
 */
package com.garralin.design.biz.service.impl;

import com.garralin.design.base.support.RedisUtil;
import com.garralin.design.biz.service.ISSOService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class SSOServiceImpl implements ISSOService {

    @Autowired
    private RedisUtil redisUtil;

    @Override
    public boolean isValidToken(String token) {
        return false;
    }

}
