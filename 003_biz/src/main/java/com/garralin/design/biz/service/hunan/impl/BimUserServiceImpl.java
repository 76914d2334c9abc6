/*
 * Stores BIM user records with an insert-or-update by id, running each public method in a
 * transaction.
 */
package com.garralin.design.biz.service.hunan.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.BimUser;
import com.garralin.design.biz.mapper.BimUserMapper;
import com.garralin.design.biz.service.hunan.BimUserService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * BIM同步过来的用户记录
 */
@Service
@Transactional
public class BimUserServiceImpl extends ServiceImpl<BimUserMapper, BimUser> implements BimUserService {

    /**
     * Looks the id up first and updates the existing row, or inserts a new one otherwise, so
     * repeated pushes of one user leave a single row.
     */
    @Override
    public void saveBimUser(BimUser bimUser) throws Exception {
        if (getById(bimUser.getId()) == null) {
            save(bimUser);
        } else {
            updateById(bimUser);
        }
    }
}
