package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysRoleApplication;
import com.github.yulichang.base.MPJBaseMapper;

import org.apache.ibatis.annotations.Mapper;

/**
 * <p>
 * 角色-组件关联 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface SysRoleApplicationMapper extends MPJBaseMapper<SysRoleApplication> {

}
