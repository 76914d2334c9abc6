/*
 * Declares the service for SysRoleApplication rows, which link a role id to application ids and,
 * going by the signatures, to system ids. It extends MyBatis-Plus IService for CRUD and adds
 * saving, querying and removing by role. Results come back as SysApplication, SysNsSystem or a
 * combined RoleAppsDTO.
 */
package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.dto.RoleAppsDTO;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysRoleApplication;

import java.util.List;

public interface SysRoleApplicationService extends IService<SysRoleApplication> {
    public void saveRoleApplications(String roleId, List<String> appIds, int appType, boolean deleteExist);

    void saveRoleAppsAndSysems(String roleId, List<String> appIds, List<String> sysIds, boolean deleteExisted);

    List<SysApplication> queryRoleApplications(String roleId);

    List<SysNsSystem> queryRoleSystems(String roleId);

    RoleAppsDTO queryRoleAppsAndSystems(String roleId);

    void removeRoleAppsAndSysems(String roleId, List<String> appIds, List<String> sysIds);
}
