package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysRolePermission;

/**
* @description:  角色与权限之间的关系
*/
public interface ISysRolePermissionService extends IService<SysRolePermission> {

}
