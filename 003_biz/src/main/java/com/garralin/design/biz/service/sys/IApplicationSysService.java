package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysImage;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Extends MyBatis-Plus IService, so the generic save, update, remove and list methods for
 * SysApplication are available in addition to the custom methods below.
 */
public interface IApplicationSysService extends IService<SysApplication> {

    /**
    * @description:  保存或者修改
    * @param record 应用对象
    * @param image 应用图标
    * @return void
    */
    void saveOrUp(SysApplication record, String groupId, MultipartFile image) throws Exception;

    /**
    * @description:  删除应用
    * @param appId 应用ID
    * @return void
    */
    void deleteApplication(String appId) throws Exception;

    /**
    * @description:  删除多条应用
    * @param appIds 多个应用ID 以逗号分隔
    * @return void
    */
    void deleteApplications(String appIds) throws Exception;

    /**
    * @description:  查询全部应用
    * @param keyWord 关键字
    * @param pageNum 页码
    * @param pageSize 分页大小
    * @return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.design.biz.entity.SysApplication>
    */
    IPage<SysApplication> queryApplication(String keyWord, Integer pageNum, Integer pageSize) throws Exception;

    /**
    * @description:  查询应用列表
    * @param keyWord
    * @return java.util.List<com.garralin.design.biz.entity.SysApplication>
    */
    List<SysApplication> queryList(String keyWord) throws Exception;

    /**
    * @description:  查询未关联角色的应用
    * @param roleId 角色ID
    * @param keyWord 关键字
    * @return java.util.List<com.garralin.design.biz.entity.SysApplication>
    */
    List<SysApplication> queryListNoRelateRole(String keyWord, String roleId) throws Exception;

    /**
    * @description:  查询未关联权限的应用
    * @param permssionId 权限ID
    * @param keyWord 关键字
    * @return java.util.List<com.garralin.design.biz.entity.SysApplication>
    */
    List<SysApplication> queryListNoRelatePermisson(String keyWord, String permssionId) throws Exception;

    /**
    * @description:  保存或修改分组信息
    * @param group 分组
    * @return void
    */
    void saveGroup(SysGroup group) throws Exception;

    /**
    * @description:  查询所有分组信息
    * @return java.util.List<com.garralin.design.biz.entity.SysGroup>
    */
    List<SysGroup> queryAppGroups() throws Exception;

    /**
    * @description:  查询所有分组信息只查询管理员的
    * @return java.util.List<com.garralin.design.biz.entity.SysGroup>
    */
    List<SysGroup> queryAppGroupsOnlyAdmin() throws Exception;

    /**
    * @description:  删除分组信息
    * @param groupId 分组ID
    * @return void
    */
    void deleteGroup(String groupId) throws Exception;

    /**
    * @description:  获取所有应用数量
    * @return int
    */
    int queryAppCount() throws Exception;

    /**
    * @description:  查询未分组的应用列表
    * @param groupId
    * @return java.util.List<com.garralin.design.biz.entity.SysApplication>
    */
    List<SysApplication> queryAppNoGroup(String groupId);

    /**
     * Nested in this interface, so it is implicitly public and static and is referenced as
     * IApplicationSysService.ISysImageService. It declares nothing of its own, so its whole
     * contract is the IService CRUD for SysImage. Moving it to its own file changes its name for
     * every import and injection point.
     */
    interface ISysImageService extends IService<SysImage> {

    }
}
