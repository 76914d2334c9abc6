/*
 * Merges a UserSyncDTO from a subclass's getUserInfo into the local tables inside one transaction.
 * Users and organizations are upserted by id. Then each of the three link tables gets only the
 * links it does not already hold. One generic helper does the link merge, using getter references
 * for the user id and the linked value. The counts from each step are formatted into the summary
 * string that is returned.
 */
package com.garralin.design.biz.service.dev.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.base.enums.UserSysEnum;
import com.garralin.design.biz.dto.UserSyncDTO;
import com.garralin.design.biz.entity.SysUserOrganization;
import com.garralin.design.biz.entity.SysUserRegion;
import com.garralin.design.biz.entity.SysUserRole;
import com.garralin.design.biz.service.dev.IOrganizationService;
import com.garralin.design.biz.service.dev.IUserOrganizationService;
import com.garralin.design.biz.service.dev.IUserService;
import com.garralin.design.biz.service.dev.IUserSyncService;
import com.garralin.design.biz.service.sys.ISysUserRegionService;
import com.garralin.design.biz.service.sys.ISysUserRoleService;
import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.transaction.annotation.Transactional;

/**
 * 用户同步基类：子类提供 getUserInfo，默认的 syncUserInfo 将同步信息合并到本地
 * （用户、机构按id新增或更新，关联关系只补充本地没有的，本地已有数据不删除）。
 */
public abstract class AbstractUserSyncService implements IUserSyncService {

    /**
     * The qualifier pins the bean named localUserServiceImpl, so synced users are written through
     * the local table service.
     */
    @Autowired
    @Qualifier("localUserServiceImpl")
    protected IUserService localUserService;

    @Autowired
    protected IOrganizationService localOrganizationService;

    @Autowired
    protected IUserOrganizationService localUserOrganizationService;

    @Autowired
    protected ISysUserRegionService localUserRegionService;

    @Autowired
    protected ISysUserRoleService localUserRoleService;

    /**
     * All five writes commit or roll back together, so a failure in any link merge also undoes the
     * user and organization upserts. This holds only when the method is called through the Spring
     * proxy.
     */
    @Override
    @Transactional
    public String syncUserInfo(UserSyncDTO userInfo) {
        if (userInfo == null) {
            return "无用户信息需要同步！";
        }
        int userNumber = 0;
        // The reported count is the size of the input list, not the number of rows that actually
        // changed.
        if (userInfo.getUsers() != null && userInfo.getUsers().size() > 0) {
            userNumber = userInfo.getUsers().size();
            localUserService.saveOrUpdateBatch(userInfo.getUsers());
        }
        int orgNumber = 0;
        if (userInfo.getOrgs() != null && userInfo.getOrgs().size() > 0) {
            orgNumber = userInfo.getOrgs().size();
            localOrganizationService.saveOrUpdateBatch(userInfo.getOrgs());
        }
        // Links are merged after users and organizations are saved. The merge reads and writes
        // only the link tables.
        int userOrgs = mergeLinks(localUserOrganizationService, userInfo.getUserOrgs(),
                SysUserOrganization::getUserid, SysUserOrganization::getOrgid);
        int userRegions = mergeLinks(localUserRegionService, userInfo.getUserRegions(),
                SysUserRegion::getUserid, SysUserRegion::getRegioncode);
        int userRoles = mergeLinks(localUserRoleService, userInfo.getUserRoles(),
                SysUserRole::getUserid, SysUserRole::getRoleid);
        return String.format("总共同步了：%s个用户,%s个组织机构，%s个用户-组织机构关系,%s个用户行政区,%s个用户角色",
                userNumber, orgNumber, userOrgs, userRegions, userRoles);
    }

    /**
     * 默认为集成框架用户（本地）
     */
    @Override
    public String getType() {
        return UserSysEnum.JCKJ.value;
    }

    /**
     * 保存本地还没有的关联（按 用户id + 关联值 判断），返回新增条数
     */
    private <T> int mergeLinks(IService<T> service, List<T> links, SFunction<T, String> userId, SFunction<T, String> value) {
        if (links == null || links.isEmpty()) {
            return 0;
        }
        // Keys are "userId/value" strings. For example, user u1 with org o9 gives "u1/o9", and a
        // null value gives "u1/null".
        Set<String> keys = new HashSet<>();
        // Null user ids are left out of the IN lookup, but their links still reach the filter
        // below and are inserted if their key is new.
        List<String> userIds = links.stream().map(userId).filter(Objects::nonNull).distinct().collect(Collectors.toList());
        //分批查询，每批不超过1000条
        for (List<String> ids : Lists.partition(userIds, 1000)) {
            // Each batch loads every existing link of those users, so the key set holds all of
            // their current values.
            LambdaQueryWrapper<T> wrapper = Wrappers.lambdaQuery();
            wrapper.in(userId, ids);
            service.list(wrapper).forEach(f -> keys.add(userId.apply(f) + "/" + value.apply(f)));
        }
        // Set.add returns false for a key that is already present. This single pass therefore
        // drops links that exist locally and also duplicates within the input: two incoming u1/o9
        // rows keep only the first.
        List<T> newLinks = links.stream().filter(f -> keys.add(userId.apply(f) + "/" + value.apply(f)))
                .collect(Collectors.toList());
        if (newLinks.size() > 0) {
            service.saveBatch(newLinks);
        }
        // The result is the number of rows inserted, and 0 when nothing was new.
        return newLinks.size();
    }
}
