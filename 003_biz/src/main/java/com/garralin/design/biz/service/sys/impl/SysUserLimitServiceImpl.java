/*
 * Stores per-user, per-module usage periods and checks them. saveOneLimit keeps at most one row
 * per user and module by reusing an existing row's id when none is given, and the JSON batch save
 * sends every parsed entry through it. isValid tells whether the current time falls in any stored
 * period. queryPage lists periods with optional filters. limitWrapper supplies the user-and-module
 * condition for the save and check paths.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.design.biz.entity.SysUserLimit;
import com.garralin.design.biz.mapper.SysUserLimitMapper;
import com.garralin.design.biz.service.sys.SysUserLimitService;
import com.github.yulichang.base.MPJBaseServiceImpl;

import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户使用期限：用户在某个模块（应用）上有期限记录时，只能在期限内使用；没有记录的不受限制
 */
@Service
@Transactional
public class SysUserLimitServiceImpl extends MPJBaseServiceImpl<SysUserLimitMapper, SysUserLimit> implements SysUserLimitService {

    /**
     * 同一用户同一模块只保留一条期限
     */
    @Override
    public void saveOneLimit(SysUserLimit userlimit) {
        if (StrUtil.isBlank(userlimit.getId())) {
            // When no id is given, the existing row's id is copied in so saveOrUpdate updates that
            // row instead of inserting a second period; an entry that already has an id is saved
            // as given.
            SysUserLimit old = getOne(limitWrapper(userlimit.getUserid(), userlimit.getModuletype()).last("limit 1"));
            if (old != null) {
                userlimit.setId(old.getId());
            }
        }
        saveOrUpdate(userlimit);
    }

    /**
     * json 为期限数组，如 [{"userid":"..","moduletype":"..","startdate":"2024-01-01","enddate":"2024-12-31"}]
     */
    @Override
    public void bactchSaveWithJSON(String json) {
        // parseArray gives null for null input, which saves nothing. All entries share one
        // transaction, so a later entry for the same user and module finds the earlier one and
        // overwrites it, and a runtime failure rolls back every entry.
        List<SysUserLimit> limits = JSON.parseArray(json, SysUserLimit.class);
        if (limits != null) {
            limits.forEach(this::saveOneLimit);
        }
    }

    @Override
    public boolean isValid(String userId, String moduleType) {
        List<SysUserLimit> limits = list(limitWrapper(userId, moduleType));
        if (limits.isEmpty()) {
            return true;
        }
        Date now = new Date();
        // Bounds are inclusive and a null bound is open: a row with only a start passes from that
        // moment on, and a row with neither passes always.
        return limits.stream().anyMatch(f -> (f.getStartdate() == null || !now.before(f.getStartdate()))
                && (f.getEnddate() == null || !now.after(f.getEnddate())));
    }

    @Override
    public IPage<SysUserLimit> queryPage(String userId, String moduleType, String startDate, String endDate, int page, int size) throws Exception {
        LambdaQueryWrapper<SysUserLimit> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(StrUtil.isNotBlank(userId), SysUserLimit::getUserid, userId);
        wrapper.eq(StrUtil.isNotBlank(moduleType), SysUserLimit::getModuletype, moduleType);
        // The date filters keep periods that start on or after startDate and end on or before
        // endDate; DateUtil.parse throws on text it cannot read.
        if (StrUtil.isNotBlank(startDate)) {
            wrapper.ge(SysUserLimit::getStartdate, DateUtil.parse(startDate));
        }
        if (StrUtil.isNotBlank(endDate)) {
            wrapper.le(SysUserLimit::getEnddate, DateUtil.parse(endDate));
        }
        wrapper.orderByDesc(SysUserLimit::getStartdate);
        // MyBatis-Plus Page counts pages from 1.
        return page(new Page<>(page, size), wrapper);
    }

    private LambdaQueryWrapper<SysUserLimit> limitWrapper(String userId, String moduleType) {
        LambdaQueryWrapper<SysUserLimit> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserLimit::getUserid, userId);
        wrapper.eq(SysUserLimit::getModuletype, moduleType);
        return wrapper;
    }
}
