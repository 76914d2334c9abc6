/*
 * Plain role data holder with Lombok-generated accessors for id and name.
 */
package com.garralin.design.biz.vo;

import lombok.Data;

/**
 * 角色信息vo
 */
@Data
public class SysRoleVO {

    private String id;

    /**
     * 角色名称
     */
    private String name;
}
