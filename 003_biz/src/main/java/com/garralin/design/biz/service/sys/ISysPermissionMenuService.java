package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysPermissionMenu;

/**
* @description:  权限关联菜单
*/
public interface ISysPermissionMenuService extends IService<SysPermissionMenu> {

}
