package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysSubFunction;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 子功能定义表 Mapper 接口
 * </p>
 *
 */
public interface SysSubFunctionMapper extends MPJBaseMapper<SysSubFunction> {

}
