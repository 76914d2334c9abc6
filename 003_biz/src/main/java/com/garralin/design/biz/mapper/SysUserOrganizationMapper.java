package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysUserOrganization;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 用户所属-组织机构 Mapper 接口
 * </p>
 *
 */
public interface SysUserOrganizationMapper extends MPJBaseMapper<SysUserOrganization> {

}
