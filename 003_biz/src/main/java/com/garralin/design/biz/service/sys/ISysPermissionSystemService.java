package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysPermissonSystem;

import java.util.List;

/**
* @description:  权限系统关系
*/
public interface ISysPermissionSystemService extends IService<SysPermissonSystem> {

    /**
    * @description:  查询关联的系统
    * @param permissionId
    * @return java.util.List<com.garralin.design.biz.entity.SysNsSystem>
    */
    List<SysNsSystem> queryByPermissionId(String permissionId);

    /**
    * @description:  删除关联关系
    * @param permissionId 权限ID
    * @param systemId 系统ID
    * @return void
    */
    void delete(String permissionId, String systemId);

    /**
    * @description:  批量删除关联关系
    * @param permissionId 权限ID
    * @param systemIds 系统ID
    * @return void
    */
    void batchDelete(String permissionId,  List<String> systemIds);

    /**
    * @description:  保存关联
    * @param permissionId 权限ID
    * @param systemIds 数据集合
    * @param isClear 是否先清除已有关联 true是，false为追加
    * @return void
    */
    void batchSave(String permissionId, List<String> systemIds,boolean isClear);
}
