package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysXzqRegion;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 行政区表 Mapper 接口
 * </p>
 *
 */
public interface SysXzqRegionMapper extends MPJBaseMapper<SysXzqRegion> {

}
