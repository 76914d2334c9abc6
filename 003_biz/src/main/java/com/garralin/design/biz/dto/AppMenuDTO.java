/*
 * Tree node for an application menu. The children list holds nested nodes of the same type, and
 * pid, level and isLeaf describe where the node sits.
 */
package com.garralin.design.biz.dto;

import lombok.Data;

import java.util.List;

/**
 * 应用菜单树节点(由功能模块转换)
 */
@Data
public class AppMenuDTO {

    private String id;

    private String name;

    /**
     * 父id，根节点为"1"
     */
    private String pid;

    /**
     * 唯一标识
     */
    private String key;

    /**
     * 路由名称(功能模块的key)
     */
    private String routename;

    /**
     * 地址
     */
    private String path;

    /**
     * 扩展参数
     */
    private String params;

    /**
     * 是否免登录
     */
    private Integer noLogin;

    /**
     * 是否内部链接(0:外链，1:内部)
     */
    private Integer link;

    /**
     * 是否新页面打开
     */
    private Integer newPage;

    private Integer sort;

    /**
     * 层级
     */
    private Integer level;

    /**
     * 是否叶子节点(0:否，1:是)
     */
    private Integer isLeaf;

    /**
     * Holds the nested nodes, each pointing back to this node's id through its pid.
     */
    private List<AppMenuDTO> children;
}
