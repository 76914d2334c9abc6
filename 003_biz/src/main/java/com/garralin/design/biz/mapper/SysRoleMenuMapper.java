package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysRoleMenu;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 角色菜单关联 Mapper 接口
 * </p>
 *
 */
public interface SysRoleMenuMapper  extends MPJBaseMapper<SysRoleMenu> {

}
