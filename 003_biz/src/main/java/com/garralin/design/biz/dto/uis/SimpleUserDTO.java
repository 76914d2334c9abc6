/*
 * Flattens a stored user, optionally with its organizations, roles and regions, into a simple user
 * view with parallel id and name lists. Both conversion methods fill this instance in place and
 * return it, so a call can follow new directly. The four-argument form runs the one-argument form
 * first, then replaces lists from whichever collections are non-null.
 */
package com.garralin.design.biz.dto.uis;

import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * UIS接口返回的简化用户信息
 */
@Data
public class SimpleUserDTO {

    private String id;

    /**
     * 登录名
     */
    private String name;

    /**
     * 账号
     */
    private String accout;

    /**
     * 姓名
     */
    private String aname;

    private String tel;

    private String email;

    private Integer sex;

    private Short status;

    private Integer catalog;

    /**
     * Lists start empty, so an instance never holds a null list unless a setter assigns one.
     */
    private List<String> orgIds = new ArrayList<>();

    private List<String> orgNames = new ArrayList<>();

    private List<String> roleIds = new ArrayList<>();

    private List<String> roleNames = new ArrayList<>();

    private List<String> regionCodes = new ArrayList<>();

    private List<String> regionNames = new ArrayList<>();

    /**
     * 用户基础信息转简化用户
     */
    public SimpleUserDTO sysUser2simpleUser(SysUser user) {
        this.id = user.getId();
        this.name = user.getName();
        this.accout = user.getAccout();
        this.aname = user.getAname();
        this.tel = user.getTel();
        this.email = user.getEmail();
        this.sex = user.getSex();
        this.status = user.getStatus();
        this.catalog = user.getCatalog();
        // Assigns the user's list itself, not a copy, so changes to either show in both; a null
        // list keeps the empty default.
        if (user.getOrgNames() != null) {
            this.orgNames = user.getOrgNames();
        }
        if (user.getRoleNames() != null) {
            this.roleNames = user.getRoleNames();
        }
        return this;
    }

    /**
     * 用户基础信息及所属机构、角色、行政区划转简化用户
     */
    public SimpleUserDTO sysUser2simpleUser(SysUser user, List<SysOrganization> orgs, List<SysRole> roles, List<SysRegion> regions) {
        sysUser2simpleUser(user);
        if (orgs != null) {
            // Ids and names come from the same stream order, so orgIds[i] and orgNames[i] describe
            // one organization. For orgs [A, B] this gives ids [A.id, B.id] and names [A.name,
            // B.name], replacing any names taken from the user.
            this.orgIds = orgs.stream().map(SysOrganization::getId).collect(Collectors.toList());
            this.orgNames = orgs.stream().map(SysOrganization::getName).collect(Collectors.toList());
        }
        if (roles != null) {
            this.roleIds = roles.stream().map(SysRole::getId).collect(Collectors.toList());
            this.roleNames = roles.stream().map(SysRole::getName).collect(Collectors.toList());
        }
        if (regions != null) {
            this.regionCodes = regions.stream().map(SysRegion::getCode).collect(Collectors.toList());
            this.regionNames = regions.stream().map(SysRegion::getName).collect(Collectors.toList());
        }
        return this;
    }
}
