package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysPermissionFunction;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 权限模块关联 Mapper 接口
 * </p>
 *
 */
public interface SysPermissionFunctionMapper extends MPJBaseMapper<SysPermissionFunction> {

}
