/*
 * Keeps permission-subsystem links as SysPermissonSystem rows and returns the linked SysNsSystem
 * entries.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysPermissonSystem;

import java.util.List;

/**
 * <p>
 * 权限对应子系统 服务类
 * </p>
 */
public interface ISysPermissionSystemService extends IService<SysPermissonSystem> {

    List<SysNsSystem> queryByPermissionId(String permissionId);

    void delete(String permissionId, String systemId);

    /**
     * Acts on several systems for one permission, where delete removes a single pair.
     */
    void batchDelete(String permissionId, List<String> systemIds);

    void batchSave(String permissionId, List<String> systemIds);
}
