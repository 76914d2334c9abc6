package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysApplication;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 应用 Mapper 接口
 */
@Repository
public interface ApplicationSysMapper extends MPJBaseMapper<SysApplication> {

    /**
     * 查询未分组的应用
     */
    List<SysApplication> queryAppNoGroup();

    /**
     * 查询分组下的应用
     */
    List<SysApplication> queryAppsByGroupId(String groupId);
}
