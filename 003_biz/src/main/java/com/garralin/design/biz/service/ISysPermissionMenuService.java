package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysPermissionMenu;

/**
 * <p>
 * 权限与菜单的关联 服务类
 * </p>
 */
public interface ISysPermissionMenuService extends IService<SysPermissionMenu> {

}
