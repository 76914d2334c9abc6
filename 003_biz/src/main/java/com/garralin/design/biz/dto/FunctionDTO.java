/*
 * Tree node for an application's function modules, mirroring the stored module's fields plus a
 * nested children list.
 */
package com.garralin.design.biz.dto;

import lombok.Data;

import java.util.List;

/**
 * 功能模块树节点
 */
@Data
public class FunctionDTO {

    private String id;

    private String name;

    /**
     * 父id，根节点为"1"
     */
    private String pid;

    /**
     * 所属应用id
     */
    private String appId;

    private Integer sort;

    private String key;

    private String url;

    private String params;

    private String otherStyle;

    private Integer urlType;

    private Integer open;

    private Integer noLogin;

    private Integer linkOneMap;

    /**
     * 是否叶子节点(0:否，1:是)
     */
    private Integer isLeaf = 0;

    /**
     * Starts null; isLeaf defaults to 0, so a node counts as a non-leaf until it is set.
     */
    private List<FunctionDTO> children;
}
