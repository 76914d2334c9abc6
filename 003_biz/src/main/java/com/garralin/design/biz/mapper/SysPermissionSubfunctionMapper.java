package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysPermissionSubfunction;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 权限子功能关联 Mapper 接口
 * </p>
 *
 */
public interface SysPermissionSubfunctionMapper extends MPJBaseMapper<SysPermissionSubfunction> {

}
