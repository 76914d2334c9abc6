/*
 * Declares the service for SysRoleMenu rows on top of MyBatis-Plus IService. It adds lookups of
 * the menus and functions related to a role within one application id, and saving a role's menu
 * ids.
 */
package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysRoleMenu;

import java.util.List;

public interface SysRoleMenuService extends IService<SysRoleMenu> {
    List<SysMenu> queryRelateMenus(String roleId, String appId);

    List<SysFunction> queryRelateFunctions(String roleId, String appId);

    void saveRoleMenus(String roleId, String appId, int appType, List<String> menuIds);
}
