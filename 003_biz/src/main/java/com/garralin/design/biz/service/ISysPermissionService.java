/*
 * Manages permissions on top of the generic MyBatis-Plus service. It links each permission to
 * menus inside one subsystem, and to subsystems, and reads permissions back by role.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysPermission;

import java.util.List;

/**
 * <p>
 * 权限 服务类
 * </p>
 */
public interface ISysPermissionService extends IService<SysPermission> {

    void saveOrUp(SysPermission insertInfo) throws Exception;

    /**
     * pageNo and pageSize are boxed and may be null.
     */
    IPage<SysPermission> queryByFilter(String filter, Integer pageNo, Integer pageSize) throws Exception;

    List<SysMenu> queryRelateMenus(String permissionId, String sysId);

    /**
     * Pairs with queryRelateMenus, since both key menu links by permissionId and sysId.
     */
    void saveRelateMenus(String permissionId, String sysId, List<String> menuIds);

    void batchDelete(String ids);

    List<SysPermission> queryRolePermissons(String roleId);

    /**
     * Overload of the method above for several roles.
     */
    List<SysPermission> queryRolePermissons(List<String> roleIds);

    void saveRelateSystems(String permissionId, List<String> sysIds);
}
