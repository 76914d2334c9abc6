package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysPermissonApplication;

import java.util.List;

/**
* @description:  权限应用关系
*/
public interface ISysPermissionApplicationService extends IService<SysPermissonApplication> {

    /**
    * @description:  查询关联的应用
    * @param permissionId
    * @return java.util.List<com.garralin.design.biz.entity.SysApplication>
    */
    List<SysApplication> queryByPermissionId(String permissionId);

    /**
    * @description:  删除关联关系
    * @param permissionId 权限ID
    * @param applicationId 应用ID
    * @return void
    */
    void delete(String permissionId,String applicationId);

    /**
    * @description:  批量删除关联关系
    * @param permissionId 权限ID
    * @param applicationIds 应用ID
    * @return void
    */
    void batchDelete(String permissionId,  List<String> applicationIds);

    /**
    * @description:  保存关联
    * @param permissionId 权限ID
    * @param applicationIds 数据集合
    * @param isClear 是否先清除已有关联 true是，false为追加
    * @return void
    */
    void batchSave(String permissionId, List<String> applicationIds,boolean isClear);
}
