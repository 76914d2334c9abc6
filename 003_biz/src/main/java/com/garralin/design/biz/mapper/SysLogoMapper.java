package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysLogo;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 主页logo设置 Mapper 接口
 * </p>
 *
 */
public interface SysLogoMapper extends MPJBaseMapper<SysLogo> {

}
