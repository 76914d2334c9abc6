package com.garralin.design.biz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.design.biz.entity.SysFunctionServerRoutes;

/**
 * <p>
 * 模块服务关联 Mapper 接口
 * </p>
 *
 */
public interface SysFunctionServerRoutesMapper extends BaseMapper<SysFunctionServerRoutes> {

}
