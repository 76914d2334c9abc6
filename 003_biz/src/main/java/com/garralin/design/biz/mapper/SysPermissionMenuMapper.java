package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysPermissionMenu;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 权限菜单关联 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface SysPermissionMenuMapper extends MPJBaseMapper<SysPermissionMenu> {

}
