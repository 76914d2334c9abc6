/*
 * Writes a UserSyncDTO into the local user, organization, user-org and user-region tables.
 * syncUserInfo does a full replace inside one transaction. It first records the ids of the users
 * stored from the GTDC source, deletes those users and all GTDC organizations, and inserts the new
 * lists. It then deletes the org and region links of the previously stored users in batches of
 * 1000 ids before inserting the new links. syncUserInfoByUserName upserts the data for one user
 * without deleting anything. getUserInfo and getType connect GtdcUserServiceImpl to the
 * AbstractUserSyncService base. Each section of the DTO is skipped when its list is null.
 */
package com.garralin.design.gtdcbiz.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.design.base.enums.UserSysEnum;
import com.garralin.design.biz.dto.UserSyncDTO;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserOrganization;
import com.garralin.design.biz.entity.SysUserRegion;
import com.garralin.design.biz.service.dev.impl.AbstractUserSyncService;
import com.garralin.design.biz.service.sys.ISysUserRegionService;
import com.garralin.design.gtdcbiz.constant.GtdcSourceConstant;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GtdcUserSyncServiceImpl extends AbstractUserSyncService {

    @Autowired
    private ISysUserRegionService sysUserRegionService;
    @Autowired
    private GtdcUserServiceImpl gtdcUserService;

    @Override
    @Transactional
    public String syncUserInfo(UserSyncDTO userInfo) {
        // A null DTO returns a message without touching the database.
        if (userInfo == null) {
            return "无用户信息需要同步！";
        }
        // The old user ids must be collected before the users are deleted, because the link
        // deletes below are keyed by them. If users is null this list stays empty, and no links
        // are deleted.
        List<String> stockUserIds = new ArrayList<>();
        int userNumber = 0;
        if (userInfo.getUsers() != null) {
            //用户删除后全量更新数据
            LambdaQueryWrapper<SysUser> userWarpper = Wrappers.<SysUser>lambdaQuery();
            userWarpper.eq(SysUser::getSource, GtdcSourceConstant.GTDC);
            stockUserIds = localUserService.list(userWarpper).stream().map(f -> f.getId()).collect(Collectors.toList());

            userNumber = userInfo.getUsers().size();
            //先删除后保存
            localUserService.remove(userWarpper);
            localUserService.saveBatch(userInfo.getUsers());
        }
        int orgNumber = 0;
        if (userInfo.getOrgs() != null) {
            orgNumber = userInfo.getOrgs().size();
            //组织机构删除后全量更新数据
            LambdaQueryWrapper<SysOrganization> orgWarpper = Wrappers.<SysOrganization>lambdaQuery();
            orgWarpper.eq(SysOrganization::getSource, GtdcSourceConstant.GTDC);
            // Only GTDC-sourced organizations are removed, and rows from other sources stay.
            localOrganizationService.remove(orgWarpper);
            localOrganizationService.saveBatch(userInfo.getOrgs());
        }
        int userOrgs = 0;
        if (userInfo.getUserOrgs() != null) {

            // Links are removed only for the users stored before this sync, in chunks of at most
            // 1000 ids. For example, 2500 ids give three deletes, of 1000, 1000 and 500 ids, which
            // keeps each IN list bounded.
            if (stockUserIds.size() > 0) {
                //分批删除，每批不超过1000条
                List<List<String>> idGroups = Lists.partition(stockUserIds, 1000);
                for (List<String> ids : idGroups) {
                    LambdaQueryWrapper<SysUserOrganization> userOrgWarpper = Wrappers.<SysUserOrganization>lambdaQuery();
                    userOrgWarpper.in(SysUserOrganization::getUserid, ids);
                    localUserOrganizationService.remove(userOrgWarpper);
                }
            }
            userOrgs = userInfo.getUserOrgs().size();
            localUserOrganizationService.saveBatch(userInfo.getUserOrgs());
        }
        int userRegion = 0;
        if (userInfo.getUserRegions() != null) {
            userRegion = userInfo.getUserRegions().size();
            if (stockUserIds.size() > 0) {
                List<List<String>> idGroups = Lists.partition(stockUserIds, 1000);
                for (List<String> ids : idGroups) {

                    LambdaQueryWrapper<SysUserRegion> userRegionWarpper = Wrappers.<SysUserRegion>lambdaQuery();
                    userRegionWarpper.in(SysUserRegion::getUserid, ids);
                    sysUserRegionService.remove(userRegionWarpper);
                }
            }
            sysUserRegionService.saveBatch(userInfo.getUserRegions());
        }

        // The counts are the sizes of the DTO lists, not the number of rows the database reports
        // as affected.
        return String.format("总共同步了：%s个用户,%s个组织机构，%s个用户-组织机构关系,%s个用户行政区", userNumber, orgNumber, userOrgs, userRegion);
    }

    /**
     * 按用户名同步单个用户信息
     *
     * @param userName 用户名
     */
    public void syncUserInfoByUserName(String userName) {

        // The DTO holds only this user's records and the organizations they reference.
        UserSyncDTO userInfo = gtdcUserService.getUserInfo(userName);
        if (userInfo.getUsers() != null) {
            // saveOrUpdateBatch inserts or overwrites rows by id and deletes nothing, so this
            // method never removes existing rows.
            localUserService.saveOrUpdateBatch(userInfo.getUsers());

        }
        if (userInfo.getOrgs() != null) {
            localOrganizationService.saveOrUpdateBatch(userInfo.getOrgs());
        }
        if (userInfo.getUserOrgs() != null) {
            localUserOrganizationService.saveOrUpdateBatch(userInfo.getUserOrgs());
        }
        if (userInfo.getUserRegions() != null) {
            sysUserRegionService.saveOrUpdateBatch(userInfo.getUserRegions());
        }
    }

    @Override
    public UserSyncDTO getUserInfo() {
        // Supplies the full, unfiltered data set that syncUserInfo replaces the tables with.
        return gtdcUserService.getUserInfo();
    }

    @Override
    public String getType() {
        // This matches GtdcLoginServiceImpl.getLoginType, so sync and login share one user-system
        // key.
        return UserSysEnum.GTDJ.value;
    }
}
