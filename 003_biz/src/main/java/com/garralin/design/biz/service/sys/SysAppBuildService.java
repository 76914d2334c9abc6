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
     * @param status[],数组,以逗号分隔 发布状态
     * @param auditStatus 审核状态
     * @return com.baomidou.mybatisplus.core.metadata.IPage<generator.entity.SysAppBuild>
     */
    IPage<SysAppBuild> queryPage(String filter, int pageIndex, int pageSize, String status,Integer auditStatus) throws Exception;
    /**
    * @description:  审核发布任务
    * @param buildId
    * @param auditor
    * @param auditPass
    * @return void
    */
    void audit(String buildId,  String auditor,  Boolean auditPass,String identifyInfo);
}
