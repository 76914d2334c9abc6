/*
 * Declares the service for SysUserLimit rows on MPJBaseService, which adds join queries to
 * MyBatis-Plus CRUD. It covers single and JSON batch saves, a validity check by user and module
 * type, and a paged query with string date bounds.
 */
package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.biz.entity.SysUserLimit;
import com.github.yulichang.base.MPJBaseService;

public interface SysUserLimitService extends MPJBaseService<SysUserLimit> {
    public void saveOneLimit(SysUserLimit userlimit);
    public void bactchSaveWithJSON(String json);
    public boolean isValid (String userId,String moduleType);

    IPage<SysUserLimit> queryPage(String userId,String moduleType,String startDate,String endDate, int page, int size) throws Exception;
}
