package com.garralin.design.biz.dto;

import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserOrganization;
import com.garralin.design.biz.entity.SysUserRegion;
import com.garralin.design.biz.entity.SysUserRole;

import java.util.List;

import lombok.Data;

/**
 * 同步用户信息结果
 */
@Data
public class UserSyncDTO {

    /**
     * 用户基础信息
     */
    private List<SysUser> users;

    /**
     * 机构信息
     */
    private List<SysOrganization> orgs;

    /**
     * 用户所属机构信息
     */
    private List<SysUserOrganization> userOrgs;

    /**
     * 用户所属区划信息
     */
    private List<SysUserRegion> userRegions;

    /**
     * 用户角色信息
     */
    private List<SysUserRole> userRoles;
}
