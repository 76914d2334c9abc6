/*
 * Mapper for SysPermission entities adding one read over a list of roles.
 */
package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysPermission;
import com.github.yulichang.base.MPJBaseMapper;

import java.util.List;

/**
 * <p>
 * 系统权限表 Mapper 接口
 * </p>
 *
 */
public interface SysPermissionMapper extends MPJBaseMapper<SysPermission> {

    List<SysPermission> queryRolePermissons(List<String> roles);

}
