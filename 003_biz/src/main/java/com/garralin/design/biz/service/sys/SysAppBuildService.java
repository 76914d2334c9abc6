package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.dto.SysAppBuildDTO;

import generator.entity.SysAppBuild;

/**
* @description:  应用打包入口服务
*/
public interface SysAppBuildService extends IService<SysAppBuild> {

    /**
    * @description: 保存打包任务
    * @param appBuild 打包信息
    * @return void
    */
    void saveOrUp(SysAppBuildDTO appBuild);

    /**
     * @description: 分页查询发布任务
     * @param filter 关键字
     * @param pageIndex 页码
     * @param pageSize 分页大小
     * @param userId 当前用户id，普通用户只查询自己的申请
     * @param userCatalog 当前用户类别，管理员（1、2）查询全部
     * @return com.baomidou.mybatisplus.core.metadata.IPage<generator.entity.SysAppBuild>
     */
    IPage<SysAppBuild> queryPage(String filter, int pageIndex, int pageSize, String userId,Integer userCatalog) throws Exception;
    /**
    * @description:  审核发布任务
    * @param buildId
    * @param auditor
    * @param auditPass
    * @return void
    */
    void audit(String buildId,  String auditor,  Boolean auditPass,String identifyInfo);
}
