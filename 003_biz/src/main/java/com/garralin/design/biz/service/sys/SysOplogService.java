package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysOplog;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Extends MyBatis-Plus IService, so SysOplog rows can also be saved or queried through the generic
 * CRUD methods.
 */
public interface SysOplogService extends IService<SysOplog> {
    /**
    * @description:  获取全部日志
    * @param filterParam
    * @return java.util.List<com.garralin.design.biz.entity.SysOplog>
    */
    List<SysOplog> findByFilterParam(String filterParam) throws Exception;

    /**
    * @description:  分页查询
    * @param filterParam 过滤关键字 名称模糊
    * @param pageIndex 页码
    * @param pageSize 分页大小
    * @return com.baomidou.mybatisplus.core.metadata.IPage<com.garralin.design.biz.entity.SysOplog>
    */
    IPage<SysOplog> findPageByFilterParam(String filterParam, int pageIndex, int pageSize) throws Exception;

    /**
     * A servlet request object is valid only while its request is being handled. Call this on the
     * request thread before the response completes, not from a task that runs later.
     */
    void addMenuOpLog(HttpServletRequest request, String opDesc, String menuId);
}
