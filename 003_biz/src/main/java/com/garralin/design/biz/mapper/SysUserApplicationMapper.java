package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysUserApplication;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 用户-组件关联 Mapper 接口
 * </p>
 *
 */
public interface SysUserApplicationMapper extends MPJBaseMapper<SysUserApplication> {

}
