/*
 * Records which systems, applications and groups a user owns, one SysUserApplication row per user,
 * component id and apptype, with the node type kept in its type field. updateUserApplication
 * inserts or updates that row, and deleteExistApplication removes it. deleteGroupIsNoChild removes
 * a group row once the group has no children left. All three find their rows through queryWrapper.
 */
package com.garralin.design.biz.service.sys.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.constatn.AppNodeType;
import com.garralin.design.biz.constatn.AppType;
import com.garralin.design.biz.entity.SysApplicationGroup;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysUserApplication;
import com.garralin.design.biz.mapper.NsSystemMapper;
import com.garralin.design.biz.mapper.SysApplicationGroupMapper;
import com.garralin.design.biz.mapper.SysUserApplicationMapper;
import com.garralin.design.biz.service.sys.SysUserApplicationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 业务管理员自己的系统、应用及其分组（业务管理员只能看到这里记录的组件）
 */
@Service
public class SysUserApplicationServiceImpl extends ServiceImpl<SysUserApplicationMapper, SysUserApplication>
        implements SysUserApplicationService {

    @Autowired
    SysApplicationGroupMapper sysApplicationGroupMapper;

    @Autowired
    NsSystemMapper nsSystemMapper;

    /**
     * 记录用户拥有的组件，已有时不重复记录
     */
    @Override
    public void updateUserApplication(String userId, String appId, int type, int nodeType) {
        LambdaQueryWrapper<SysUserApplication> wrapper = queryWrapper(userId, appId, type);
        // Appending limit 1 means getOne sees at most one row even if duplicates exist for this
        // user, id and type, so the first is updated instead of failing.
        SysUserApplication userApp = getOne(wrapper.last("limit 1"));
        if (userApp == null) {
            userApp = new SysUserApplication();
            userApp.setUserid(userId);
            userApp.setAppid(appId);
            userApp.setApptype(type);
        }
        // Set on both paths, so a repeat call with another node type changes the existing row
        // rather than adding a second one.
        userApp.setType(nodeType);
        saveOrUpdate(userApp);
    }

    @Override
    public void deleteExistApplication(String userId, String appId, int appType) {
        // Removes every row for the user, id and type, whatever its node type.
        remove(queryWrapper(userId, appId, appType));
    }

    /**
     * 分组下已没有系统（或应用）时，删除用户与该分组的记录
     */
    @Override
    public void deleteGroupIsNoChild(String userId, String groupId, int appType) {
        int childCount;
        // For systems the count is of SysNsSystem rows in the group; any other appType counts
        // SysApplicationGroup rows with that groupid. Example: a system group with no systems left
        // loses the user's group-type row, while other node types with the same id stay.
        if (appType == AppType.system.getValue()) {
            childCount = nsSystemMapper.selectCount(Wrappers.<SysNsSystem>lambdaQuery().eq(SysNsSystem::getGroupId, groupId));
        } else {
            childCount = sysApplicationGroupMapper.selectCount(
                    Wrappers.<SysApplicationGroup>lambdaQuery().eq(SysApplicationGroup::getGroupid, groupId));
        }
        if (childCount == 0) {
            remove(queryWrapper(userId, groupId, appType).eq(SysUserApplication::getType, AppNodeType.group.getValue()));
        }
    }

    private LambdaQueryWrapper<SysUserApplication> queryWrapper(String userId, String appId, int appType) {
        LambdaQueryWrapper<SysUserApplication> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserApplication::getUserid, userId);
        wrapper.eq(SysUserApplication::getAppid, appId);
        wrapper.eq(SysUserApplication::getApptype, appType);
        return wrapper;
    }
}
