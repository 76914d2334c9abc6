package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysRolePermission;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 角色-权限关联 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface SysRolePermissionMapper extends MPJBaseMapper<SysRolePermission> {

}
