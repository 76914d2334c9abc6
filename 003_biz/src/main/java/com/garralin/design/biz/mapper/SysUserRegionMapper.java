package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysUserRegion;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 用户所属-行政区划 Mapper 接口
 * </p>
 *
 */
public interface SysUserRegionMapper extends MPJBaseMapper<SysUserRegion> {

}
