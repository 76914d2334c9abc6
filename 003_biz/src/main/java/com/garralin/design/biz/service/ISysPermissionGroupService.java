/*
 * Extends the generic MyBatis-Plus service for permission groups.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysPermissionGroup;

import java.util.List;

/**
 * <p>
 * 权限组 服务类
 * </p>
 */
public interface ISysPermissionGroupService extends IService<SysPermissionGroup> {

    /**
     * The boolean decides whether system data is included.
     */
    List<SysPermissionGroup> listByFilter(String filter,boolean containsSystemData) throws Exception;

    /**
     * Several ids arrive in one string.
     */
    void batchDelete(String ids);
}
