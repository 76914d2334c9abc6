/*
 * Keeps the links between a role and its applications and systems in one SysRoleApplication table,
 * told apart by apptype. Saves replace or append links per type through saveRoleApplications.
 * Removals delete only the listed ids of one type. Reads first collect the linked ids through
 * queryAppIds, then load the matching rows from the application or system mapper, ordered by sort.
 * Every query and delete goes through queryWrapper, so it is scoped to one role and one type, and
 * the class-level transaction makes each public method's deletes and inserts commit or roll back
 * together.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.constatn.AppType;
import com.garralin.design.biz.dto.RoleAppsDTO;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysRoleApplication;
import com.garralin.design.biz.mapper.ApplicationSysMapper;
import com.garralin.design.biz.mapper.NsSystemMapper;
import com.garralin.design.biz.mapper.SysRoleApplicationMapper;
import com.garralin.design.biz.service.sys.SysRoleApplicationService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 角色分配的应用（apptype 2）与应用服务系统（apptype 1）
 */
@Service
@Transactional
public class SysRoleApplicationServiceImpl extends ServiceImpl<SysRoleApplicationMapper, SysRoleApplication>
        implements SysRoleApplicationService {

    @Autowired
    ApplicationSysMapper applicationSysMapper;

    @Autowired
    NsSystemMapper nsSystemMapper;

    /**
     * deleteExist 为 true 时先删除角色已有的该类组件，否则追加（已关联的不重复关联）
     */
    @Override
    public void saveRoleApplications(String roleId, List<String> appIds, int appType, boolean deleteExist) {
        // Runs before existIds is read, so in replace mode the filter below has nothing to skip; a
        // runtime failure later in saveBatch rolls this removal back too.
        if (deleteExist) {
            remove(queryWrapper(roleId, appType));
        }
        // In append mode the current links are loaded so the filter skips them; for example, with
        // [a] linked and appIds [a, b, b, blank], only b is inserted.
        List<String> existIds = deleteExist ? new ArrayList<>() : queryAppIds(roleId, appType);
        List<SysRoleApplication> rels = new ArrayList<>();
        if (appIds != null) {
            for (String appId : appIds.stream().filter(id -> StrUtil.isNotBlank(id) && !existIds.contains(id))
                    .distinct().collect(Collectors.toList())) {
                SysRoleApplication rel = new SysRoleApplication();
                rel.setRoleid(roleId);
                rel.setAppid(appId);
                rel.setApptype(appType);
                rels.add(rel);
            }
        }
        // Skips the database call when every id was blank, repeated or already linked.
        if (rels.size() > 0) {
            saveBatch(rels);
        }
    }

    @Override
    public void saveRoleAppsAndSysems(String roleId, List<String> appIds, List<String> sysIds, boolean deleteExisted) {
        // Both types get the same mode; since this method is itself transactional, a failure while
        // saving systems also undoes the application changes.
        saveRoleApplications(roleId, appIds, AppType.application.getValue(), deleteExisted);
        saveRoleApplications(roleId, sysIds, AppType.system.getValue(), deleteExisted);
    }

    @Override
    public List<SysApplication> queryRoleApplications(String roleId) {
        List<String> appIds = queryAppIds(roleId, AppType.application.getValue());
        // Returning early avoids an IN condition with no values; linked ids with no application
        // row are simply absent from the result.
        if (appIds.size() == 0) {
            return new ArrayList<>();
        }
        return applicationSysMapper.selectList(Wrappers.<SysApplication>lambdaQuery()
                .in(SysApplication::getId, appIds).orderByAsc(SysApplication::getSort));
    }

    @Override
    public List<SysNsSystem> queryRoleSystems(String roleId) {
        List<String> sysIds = queryAppIds(roleId, AppType.system.getValue());
        if (sysIds.size() == 0) {
            return new ArrayList<>();
        }
        return nsSystemMapper.selectList(Wrappers.<SysNsSystem>lambdaQuery()
                .in(SysNsSystem::getId, sysIds).orderByAsc(SysNsSystem::getSort));
    }

    @Override
    public RoleAppsDTO queryRoleAppsAndSystems(String roleId) {
        RoleAppsDTO dto = new RoleAppsDTO();
        dto.setRoleId(roleId);
        dto.setApps(queryRoleApplications(roleId));
        dto.setSystems(queryRoleSystems(roleId));
        return dto;
    }

    @Override
    public void removeRoleAppsAndSysems(String roleId, List<String> appIds, List<String> sysIds) {
        // A null or empty list skips that type, and the apptype condition means removing an id as
        // an application leaves a system link with the same id in place.
        if (appIds != null && appIds.size() > 0) {
            remove(queryWrapper(roleId, AppType.application.getValue()).in(SysRoleApplication::getAppid, appIds));
        }
        if (sysIds != null && sysIds.size() > 0) {
            remove(queryWrapper(roleId, AppType.system.getValue()).in(SysRoleApplication::getAppid, sysIds));
        }
    }

    private List<String> queryAppIds(String roleId, int appType) {
        return list(queryWrapper(roleId, appType)).stream().map(SysRoleApplication::getAppid).distinct()
                .collect(Collectors.toList());
    }

    /**
     * Builds a fresh wrapper on each call, so callers can append conditions such as an appid IN
     * list without touching other queries.
     */
    private LambdaQueryWrapper<SysRoleApplication> queryWrapper(String roleId, int appType) {
        LambdaQueryWrapper<SysRoleApplication> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysRoleApplication::getRoleid, roleId);
        wrapper.eq(SysRoleApplication::getApptype, appType);
        return wrapper;
    }
}
