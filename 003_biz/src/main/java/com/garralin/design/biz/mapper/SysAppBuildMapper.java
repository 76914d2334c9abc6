package com.garralin.design.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import generator.entity.SysAppBuild;

/**
 * <p>
 * 应用构建 Mapper 接口
 * </p>
 *
 */
public interface SysAppBuildMapper extends BaseMapper<SysAppBuild> {

}
