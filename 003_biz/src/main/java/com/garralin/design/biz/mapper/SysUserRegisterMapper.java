package com.garralin.design.biz.mapper;

import com.garralin.design.biz.entity.SysUserRegister;
import com.github.yulichang.base.MPJBaseMapper;

/**
 * <p>
 * 注册用户表 Mapper 接口
 * </p>
 *
 */
public interface SysUserRegisterMapper extends MPJBaseMapper<SysUserRegister> {

}
