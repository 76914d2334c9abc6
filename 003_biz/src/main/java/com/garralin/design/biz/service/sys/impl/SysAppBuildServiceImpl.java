/*
 * Stores app build requests and their review results. saveOrUp creates or updates a request from a
 * DTO, and queryPage lists requests newest first, limiting non-admins to their own. audit records
 * a reviewer's decision on an existing request.
 */
package com.garralin.design.biz.service.sys.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.dto.SysAppBuildDTO;
import com.garralin.design.biz.mapper.SysAppBuildMapper;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.SysAppBuildService;
import com.garralin.sso.client.util.HttpServletUtil;

import generator.entity.SysAppBuild;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 应用打包申请与审核。审核状态：0 通过，1 未通过，未审核为空
 */
@Service
public class SysAppBuildServiceImpl extends ServiceImpl<SysAppBuildMapper, SysAppBuild> implements SysAppBuildService {

    @Autowired
    private IOauth2Service auth2Service;

    @Override
    public void saveOrUp(SysAppBuildDTO appBuild) {
        // A blank id, or one that matches no row, gives a new entity that keeps the given id for
        // saveOrUpdate.
        SysAppBuild build = StrUtil.isBlank(appBuild.getId()) ? null : getById(appBuild.getId());
        if (build == null) {
            build = new SysAppBuild();
            build.setId(appBuild.getId());
        }
        build.setName(appBuild.getName());
        build.setStatus(appBuild.getStatus());
        //未指定申请人时为当前登录用户
        String creatorId = StrUtil.isNotBlank(appBuild.getCreatorid()) ? appBuild.getCreatorid()
                : auth2Service.queryCurrentUserId(HttpServletUtil.getRequest());
        // If neither the DTO nor the current request yields a creator, the loaded value is kept,
        // so an update does not lose its applicant.
        if (StrUtil.isNotBlank(creatorId)) {
            build.setCreatorid(creatorId);
        }
        saveOrUpdate(build);
    }

    @Override
    public IPage<SysAppBuild> queryPage(String filter, int pageIndex, int pageSize, String userId, Integer userCatalog) throws Exception {
        LambdaQueryWrapper<SysAppBuild> wrapper = Wrappers.lambdaQuery();
        // The name filter is skipped when filter is blank.
        wrapper.like(StrUtil.isNotBlank(filter), SysAppBuild::getName, filter);
        // Only super and business admins see every request; a null catalog counts as non-admin and
        // is filtered to userId.
        boolean isAdmin = userCatalog != null && (userCatalog == RoleLevel.superAdmin.getValue()
                || userCatalog == RoleLevel.bizAdmin.getValue());
        if (!isAdmin) {
            wrapper.eq(SysAppBuild::getCreatorid, userId);
        }
        wrapper.orderByDesc(SysAppBuild::getCreatetime);
        return page(new Page<>(pageIndex, pageSize), wrapper);
    }

    @Override
    public void audit(String buildId, String auditor, Boolean auditPass, String identifyInfo) {
        SysAppBuild build = getById(buildId);
        // An unknown buildId throws before anything is written.
        if (build == null) {
            throw new RuntimeException("申请不存在");
        }
        build.setAuditor(auditor);
        // Only Boolean.TRUE stores 0; false and null both store 1.
        build.setAuditStatus(Boolean.TRUE.equals(auditPass) ? 0 : 1);
        build.setIdentifyInfo(identifyInfo);
        updateById(build);
    }
}
