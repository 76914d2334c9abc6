/*
 * Keeps links between permissions and applications and reads the linked applications.
 * queryByPermissionId collects the linked application ids through queryApplicationIds and then
 * loads those applications through applicationSysMapper. batchSave replaces a permission's links
 * or adds to them, and delete and batchDelete remove chosen links.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysPermissonApplication;
import com.garralin.design.biz.mapper.ApplicationSysMapper;
import com.garralin.design.biz.mapper.SysPermissionApplicationMapper;
import com.garralin.design.biz.service.sys.ISysPermissionApplicationService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 权限与应用的关联
 */
@Service
public class SysPermissionApplicationServiceImpl extends ServiceImpl<SysPermissionApplicationMapper, SysPermissonApplication>
        implements ISysPermissionApplicationService {

    /**
     * Reads application rows, because the inherited base mapper covers only the link table.
     */
    @Autowired
    ApplicationSysMapper applicationSysMapper;

    /**
     * 关联的应用，按排序号；已删除应用的关联不返回
     */
    @Override
    public List<SysApplication> queryByPermissionId(String permissionId) {
        List<String> appIds = queryApplicationIds(permissionId);
        // With nothing linked, the application query is skipped.
        if (appIds.size() == 0) {
            return new ArrayList<>();
        }
        LambdaQueryWrapper<SysApplication> wrapper = Wrappers.lambdaQuery();
        wrapper.in(SysApplication::getId, appIds);
        wrapper.orderByAsc(SysApplication::getSort);
        return applicationSysMapper.selectList(wrapper);
    }

    @Override
    public void delete(String permissionId, String applicationId) {
        LambdaQueryWrapper<SysPermissonApplication> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysPermissonApplication::getPermissionid, permissionId);
        wrapper.eq(SysPermissonApplication::getApplicationid, applicationId);
        // Only this pair is removed; the application's links to other permissions stay.
        remove(wrapper);
    }

    @Override
    public void batchDelete(String permissionId, List<String> applicationIds) {
        // A null or empty list deletes nothing rather than running an IN with no values.
        if (applicationIds == null || applicationIds.size() == 0) {
            return;
        }
        LambdaQueryWrapper<SysPermissonApplication> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysPermissonApplication::getPermissionid, permissionId);
        wrapper.in(SysPermissonApplication::getApplicationid, applicationIds);
        remove(wrapper);
    }

    /**
     * 唯一的调用方传入请求参数 isClear（默认 true），与 ISysPermissionSystemService.batchSave 相同：
     * true 时先删除已有关联，false 时在已有关联上追加（已关联的不重复关联）。
     */
    @Override
    public void batchSave(String permissionId, List<String> applicationIds, boolean isClear) {
        // Clearing first makes the rows written below the complete set of links.
        if (isClear) {
            LambdaQueryWrapper<SysPermissonApplication> wrapper = Wrappers.lambdaQuery();
            wrapper.eq(SysPermissonApplication::getPermissionid, permissionId);
            remove(wrapper);
        }
        // After clearing there is nothing to compare, so no read is made; when appending, linked
        // ids are read and skipped. Example: with links a and b, input [b, "", c, c] writes only c
        // when appending, and when clearing the links become b and c.
        List<String> existIds = isClear ? new ArrayList<>() : queryApplicationIds(permissionId);
        List<SysPermissonApplication> rels = new ArrayList<>();
        if (applicationIds != null) {
            for (String appId : applicationIds.stream().filter(id -> StrUtil.isNotBlank(id) && !existIds.contains(id))
                    .distinct().collect(Collectors.toList())) {
                SysPermissonApplication rel = new SysPermissonApplication();
                rel.setPermissionid(permissionId);
                rel.setApplicationid(appId);
                rels.add(rel);
            }
        }
        // With isClear true and no id left to write, the permission ends with no application
        // links.
        if (rels.size() > 0) {
            saveBatch(rels);
        }
    }

    private List<String> queryApplicationIds(String permissionId) {
        LambdaQueryWrapper<SysPermissonApplication> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysPermissonApplication::getPermissionid, permissionId);
        // distinct collapses repeated link rows, so each application id appears once.
        return list(wrapper).stream().map(SysPermissonApplication::getApplicationid).distinct().collect(Collectors.toList());
    }
}
