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
    * @param systemId
    * @param mapIds 关联ID集合
    * @return void
    */
    void batchSave(String permissionId, String systemId, List<String> mapIds);
    /**
     * @description:  根据权限id查询关联信息
     * @param permissionId 权限ID
     * @param filter 过滤条件
     * @return java.util.List<com.garralin.design.biz.entity.SysSubFunctionGroup>
     */
    List<SysSubFunctionGroup> queryByPermissionId(String permissionId, String filter);

    /**
    * @description:  查询权限关联子功能
    * @param permissionIds 权限
    * @param subFunctionIds 子功能
    * @return java.util.List<com.garralin.design.biz.entity.SysSubFunction>
    */
    List<SysSubFunction> querySubFunctionByPermissionIdList(List<String> permissionIds, String subFunctionIds);
}
