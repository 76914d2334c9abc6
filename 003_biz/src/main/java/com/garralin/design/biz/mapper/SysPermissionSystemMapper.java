package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysPermissonSystem;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 权限系统关联 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface SysPermissionSystemMapper extends MPJBaseMapper<SysPermissonSystem> {

}
