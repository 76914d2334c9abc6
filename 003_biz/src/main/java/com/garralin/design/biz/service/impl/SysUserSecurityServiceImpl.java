/*
 * Exposes the generic MyBatis-Plus create, read, update and delete service operations for
 * SysUserSecurity rows through SysUserSecurityMapper, adding no methods of its own.
 */
package com.garralin.design.biz.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysUserSecurity;
import com.garralin.design.biz.mapper.SysUserSecurityMapper;
import com.garralin.design.biz.service.ISysUserSecurityService;

import org.springframework.stereotype.Service;

@Service
public class SysUserSecurityServiceImpl
    extends
      ServiceImpl<SysUserSecurityMapper, SysUserSecurity>
    implements
      ISysUserSecurityService {

}
