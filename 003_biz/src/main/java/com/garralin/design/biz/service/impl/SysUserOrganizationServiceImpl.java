/*
 * Maintains user–organization link rows with MyBatis-Plus. Both update methods delete the existing
 * links on one side and insert fresh ones from the list cleaned by distinctIds. The remaining
 * methods remove, insert or query links directly.
 */
package com.garralin.design.biz.service.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysUserOrganization;
import com.garralin.design.biz.mapper.SysUserOrganizationMapper;
import com.garralin.design.biz.service.ISysUserOrganizationService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 组织与用户关联 服务实现类
 * </p>
 *
 */
@Service
public class SysUserOrganizationServiceImpl extends ServiceImpl<SysUserOrganizationMapper, SysUserOrganization> implements ISysUserOrganizationService,
        com.garralin.design.biz.service.dev.IUserOrganizationService {

    /**
     * Replaces the user's organizations; a null or empty list leaves the user in none. Blank and
     * repeated ids are written once or not at all.
     */
    @Override
    public void updateUserOrg(String userId, List<String> orgIds) {
        // Deleting first and then inserting makes the call a full replacement: links {A, B} with
        // orgIds [B, C, C, " "] end as links {B, C}.
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getUserid, userId);
        this.remove(wrapper);
        List<SysUserOrganization> userOrgs = new ArrayList<>();
        for (String orgId : distinctIds(orgIds)) {
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setUserid(userId);
            userOrg.setOrgid(orgId);
            userOrgs.add(userOrg);
        }
        // saveBatch is called only when there is at least one row to insert.
        if (userOrgs.size() > 0) {
            this.saveBatch(userOrgs);
        }
    }

    /**
     * Replaces the organization's users, in the same way as updateUserOrg.
     */
    @Override
    public void updateOrgUsers(String organizationId, List<String> userIds) {
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getOrgid, organizationId);
        this.remove(wrapper);
        List<SysUserOrganization> userOrgs = new ArrayList<>();
        for (String userId : distinctIds(userIds)) {
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setUserid(userId);
            userOrg.setOrgid(organizationId);
            userOrgs.add(userOrg);
        }
        if (userOrgs.size() > 0) {
            this.saveBatch(userOrgs);
        }
    }

    /**
     * A null list gives a new empty list; otherwise blanks are dropped and duplicates removed,
     * keeping the order of first occurrence.
     */
    private List<String> distinctIds(List<String> ids) {
        if (ids == null) {
            return new ArrayList<>();
        }
        return ids.stream().filter(StrUtil::isNotBlank).distinct().collect(Collectors.toList());
    }

    /**
     * userId为null时删除该机构下的全部用户关联
     */
    @Override
    public void removeByOrgUserId(String orgId, String userId) {
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getOrgid, orgId);
        // The condition flag drops the user clause when userId is null, so the delete then matches
        // every link of the organization.
        wrapper.eq(userId != null, SysUserOrganization::getUserid, userId);
        this.remove(wrapper);
    }

    @Override
    public void saveOne(SysUserOrganization userOrg) {
        this.save(userOrg);
    }

    @Override
    public List<SysUserOrganization> queryByOrgId(String orgId) {
        LambdaQueryWrapper<SysUserOrganization> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(SysUserOrganization::getOrgid, orgId);
        return this.list(wrapper);
    }

    @Override
    public List<SysUserOrganization> queryList(String filterParam) {
        try {
            // The wrapper is built from the filter text, with null treated as empty; any exception
            // from building or querying is rethrown wrapped in RuntimeException.
            return this.list(new com.garralin.design.base.support.query.MyBatisQueryMapperUtils<SysUserOrganization>()
                    .queryMapper(filterParam == null ? "" : filterParam, SysUserOrganization.class));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
