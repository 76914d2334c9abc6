package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysUserLimit;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 内嵌用户使用权限 Mapper 接口
 * </p>
 *
 */
public interface SysUserLimitMapper extends MPJBaseMapper<SysUserLimit> {

}
