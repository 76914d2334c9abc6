/*
 * Service contract for system operation-log records: one lookup returns every record matching a
 * filter-parameter string, the other returns one page of them.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysOplog;

import java.util.List;

/**
 * <p>
 * 系统日志表 服务类
 * </p>
 *
 */
public interface SysOplogService extends IService<SysOplog> {
    List<SysOplog> findByFilterParam(String filterparams) throws Exception;
    IPage<SysOplog> findPageByFilterParam(String filterparams,int page,int size) throws Exception ;
}
