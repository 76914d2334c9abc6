package com.garralin.design.biz.service.sys.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysUserSecurity;
import com.garralin.design.biz.mapper.SysUserSecurityMapper;
import com.garralin.design.biz.service.sys.IFunctionSysService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户安全信息 服务实现类
 * </p>
 *
 */
@Service
public class SysUserSecurityServiceImpl extends ServiceImpl<SysUserSecurityMapper, SysUserSecurity> implements IFunctionSysService.ISysUserSecurityService {

}
