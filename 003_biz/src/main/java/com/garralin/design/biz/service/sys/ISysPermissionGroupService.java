package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysPermissionGroup;

import java.util.List;

/**
 * @description:  权限和分组信息绑定
 */
public interface ISysPermissionGroupService extends IService<SysPermissionGroup> {

    /**
    * @description:  根据权限id查询关联的分组信息
    * @param filterParam 权限ID  0表示查询所有，否则一条
    * @param containsSystemData
    * @return java.util.List<com.garralin.design.biz.entity.SysPermissionGroup>
    */
    List<SysPermissionGroup> listByFilter(String filterParam,boolean containsSystemData) throws Exception;

    /**
     * @description:  根据权限id删除关联关系
     * @param permissionId 权限ID
     * @return void
     */
    void batchDelete(String permissionId);
}
