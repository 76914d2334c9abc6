/*
 * Carries one business user's id, name and account, plus paired lists of ids and display names for
 * regions, organizations, roles, permissions and applications. Lombok @Data supplies accessors,
 * equals, hashCode and toString. The explicit no-arg constructor allows an empty instance that is
 * filled through setters.
 */
package com.garralin.design.biz.vo;

import lombok.Builder;
import lombok.Data;

import java.util.List;

/**
 * 业务用户vo
 */
@Data
@Builder
public class BizManagerVO {

    private String userid;
    private String aname;
    private String accout;
    /**
     * Nothing in the class makes an id list and its names list match in length or order.
     */
    private List<String> regions;
    private List<String> regionNames;
    private List<String> orgs;
    private List<String> orgNames;
    private List<String> roles;
    private List<String> roleNames;
    private List<String> permissions;
    private List<String> permissionNames;
    private List<String> appIds;
    private List<String> appNames;


    public BizManagerVO(String userid, String aname, String accout, List<String> regions, List<String> regionNames, List<String> orgs, List<String> orgNames, List<String> roles, List<String> roleNames, List<String> permissions, List<String> permissionNames, List<String> appIds, List<String> appNames) {
        this.userid = userid;
        this.aname = aname;
        this.accout = accout;
        this.regions = regions;
        this.regionNames = regionNames;
        this.orgs = orgs;
        this.orgNames = orgNames;
        this.roles = roles;
        this.roleNames = roleNames;
        this.permissions = permissions;
        this.permissionNames = permissionNames;
        this.appIds = appIds;
        this.appNames = appNames;
    }

    public BizManagerVO() {
    }
}
