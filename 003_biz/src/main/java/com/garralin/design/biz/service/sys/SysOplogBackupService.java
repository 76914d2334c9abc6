package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysOplogBackup;

/**
 * Extends MyBatis-Plus IService, so the generic CRUD for SysOplogBackup comes with this service.
 * Both custom methods declare Exception.
 */
public interface SysOplogBackupService extends IService<SysOplogBackup> {
    /**
     * @description: 备份日志信息
     * @param startDate 开始日期
     * @return void
     */
    void backup(String startDate) throws Exception;

    /**
     * @description: 查询
     * @param filter 过滤参数
     * @param pageIndex 页码
     * @param pageSize 分页大小
     * @return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.design.biz.entity.SysOplogBackup>
     */
    IPage<SysOplogBackup> queryPage(String filter, int pageIndex, int pageSize) throws Exception;
}
