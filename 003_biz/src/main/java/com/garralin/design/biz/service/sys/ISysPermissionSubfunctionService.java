package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysPermissionSubfunction;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.entity.SysSubFunctionGroup;

import java.util.List;

/**
 * @description:  权限关联子功能
 */
public interface ISysPermissionSubfunctionService extends IService<SysPermissionSubfunction> {

    /**
    * @description: 保存关联关系
    * @param permissionId 权限ID
    * @param menuId
    * @param subFunctionIds 关联ID集合
    * @return void
    */
    void batchSave(String permissionId, String menuId, List<String> subFunctionIds);
    /**
     * @description:  根据权限id查询关联信息
     * @param permissionId 权限ID
     * @param menuId 菜单ID
     * @return java.util.List<com.garralin.design.biz.entity.SysSubFunctionGroup>
     */
    List<SysSubFunctionGroup> queryByPermissionId(String permissionId, String menuId);

    /**
    * @description:  查询权限关联子功能
    * @param permissionIds 权限
    * @param menuId 菜单ID
    * @return java.util.List<com.garralin.design.biz.entity.SysSubFunction>
    */
    List<SysSubFunction> querySubFunctionByPermissionIdList(List<String> permissionIds, String menuId);
}
