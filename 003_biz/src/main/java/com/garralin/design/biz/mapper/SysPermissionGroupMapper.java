package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysPermissionGroup;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 权限分组维护 Mapper 接口
 * </p>
 *
 */
public interface SysPermissionGroupMapper extends MPJBaseMapper<SysPermissionGroup> {

}
