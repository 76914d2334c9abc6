/*
 * Plain menu data holder; Lombok @Data generates getters, setters, equals, hashCode and toString
 * for all twelve fields.
 */
package com.garralin.design.biz.vo;

import lombok.Data;

/**
 * 菜单树vo，树节点以 id、pid、sort 构建
 */
@Data
public class SysMenuVO {

    private String id;

    private String name;

    private String pid;

    private Integer sort;

    private String url;

    private String key;

    private String icon;

    private String systemId;

    private Integer type;

    private Integer level;

    private Integer isleaf;

    private String params;
}
