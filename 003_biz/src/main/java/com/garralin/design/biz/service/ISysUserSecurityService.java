package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysUserSecurity;

/**
 * <p>
 * 用户安全配置 服务类
 * </p>
 */
public interface ISysUserSecurityService extends IService<SysUserSecurity> {

}
