package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysSubFunctionGroup;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 子功能分组 Mapper 接口
 * </p>
 *
 */
public interface SysSubFunctionGroupMapper extends MPJBaseMapper<SysSubFunctionGroup> {

}
