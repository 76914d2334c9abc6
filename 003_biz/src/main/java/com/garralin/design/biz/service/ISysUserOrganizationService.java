/*
 * Maintains the links between users and organizations, from either side.
 */
package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysUserOrganization;

import java.util.List;

/**
 * <p>
 * 组织与用户关联 服务类
 * </p>
 */
public interface ISysUserOrganizationService extends IService<SysUserOrganization> {

    /**
     * 绑定用户的组织
     * @param userId
     * @param orgIds
     */
    void updateUserOrg(String userId, List<String> orgIds);

    /**
     * Mirror of updateUserOrg: it takes one organization with many user ids, instead of one user
     * with many organization ids.
     */
    void updateOrgUsers(String organizationId, List<String> userIds);
}
