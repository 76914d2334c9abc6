package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysPermissonApplication;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 权限应用关联 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface SysPermissionApplicationMapper extends MPJBaseMapper<SysPermissonApplication> {

}
