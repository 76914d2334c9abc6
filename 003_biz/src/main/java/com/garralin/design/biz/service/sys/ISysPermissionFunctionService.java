package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysPermissionFunction;

/**
* @description: 权限关联功能
*/
public interface ISysPermissionFunctionService extends IService<SysPermissionFunction> {
}
