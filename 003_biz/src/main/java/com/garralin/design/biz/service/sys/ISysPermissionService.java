package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysPermission;

import java.util.List;

/**
 * @description: 权限服务
 */
public interface ISysPermissionService extends IService<SysPermission> {

    /**
     * @description: 创建或者修改权限
     * @param permission 权限 id为空生成新权限
     * @return void
     */
    void saveOrUp(SysPermission permission) throws Exception;

    /**
     * @description: 根据过滤关键字分页查询权限
     * @return IPage<SysPermission>
     */
    IPage<SysPermission> queryByFilter(String filter, Integer pageIndex, Integer pageSize) throws Exception;


    /**
    * @description:  查询权限关联的菜单
    * @param permissionId 权限ID
    * @param systemId 系统ID
    * @return java.util.List<com.garralin.design.biz.entity.SysMenu>
    */
    List<SysMenu> queryRelateMenus(String permissionId,String systemId);

    /**
    * @description:  保存关联菜单
    * @param permissionId 权限ID
    * @param systemId 系统ID
    * @param menuIds 菜单集合
    * @return void
    */
    void saveRelateMenus(String permissionId,String systemId,List<String> menuIds);
    /**
    * @description:  保存功能关联
    * @param permissionId 权限id
    * @param systemId 系统ID
    * @param mapIds 关联ID集合
    * @return void
    */
    void saveRelateFunctions(String permissionId,String systemId,List<String> mapIds);
    /**
    * @description:  查询功能关联
    * @param permissionId 权限id
    * @param systemId 系统id
    * @return java.util.List<com.garralin.design.biz.entity.SysFunction>
    */
    List<SysFunction> queryRelateFunctions(String permissionId,String systemId);
    /**
     * @description:  删除权限
     * @param id 权限Id
     * @return void
     */
    void delete(String id) throws Exception;

    /**
     * @description:  批量删除权限
     * @param ids 权限id集合
     * @return void
     */
    void batchDelete(String ids) throws Exception;

    /**
    * @description:  根据角色id查询权限列表
    * @param roleId 查询ID
    * @return java.util.List<com.garralin.design.biz.entity.SysPermission>
    */
    List<SysPermission> queryRolePermissons(String roleId);
    /**
    * @description:  根据角色id查询权限列表
    * @param roleIds 查询ID
    * @return java.util.List<com.garralin.design.biz.entity.SysPermission>
    */
    List<SysPermission> queryRolePermissons(List<String> roleIds);
    /**
    * @description:  保存系统关联
    * @param permissionId
    * @param systemIds
    * @param isClear
    * @return void
    */
    void saveRelateSystems(String permissionId, List<String> systemIds,boolean isClear);
}
