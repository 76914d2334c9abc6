/*
 * Plain user data holder; Lombok @Data generates getters, setters, equals, hashCode and toString
 * for its five fields.
 */
package com.garralin.design.biz.vo;

import lombok.Data;

/**
 * 第三方用户体系的用户vo
 */
@Data
public class SysNormalUserVO {

    private String id;

    /**
     * 用户名
     */
    private String name;

    /**
     * 姓名
     */
    private String aname;

    private String tel;

    /**
     * 角色名称，以逗号分隔
     */
    private String roles;
}
