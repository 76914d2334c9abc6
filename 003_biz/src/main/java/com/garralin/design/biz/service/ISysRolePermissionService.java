package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysRolePermission;

/**
 * <p>
 * 角色与权限的关联 服务类
 * </p>
 */
public interface ISysRolePermissionService extends IService<SysRolePermission> {

}
