/*
 * Plain data holder for one user's profile with role entries and a Hutool menu tree; Lombok @Data
 * generates every accessor. The class only carries values: nothing here fills, orders or checks
 * them.
 */
package com.garralin.design.biz.vo;

import cn.hutool.core.lang.tree.Tree;
import lombok.Data;

import java.util.List;

/**
 * 用户信息vo(含角色、行政区划、菜单树)
 */
@Data
public class SysUserVO {

    private String id;

    /**
     * 登录名
     */
    private String name;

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

    private String imgid;

    /**
     * 行政区划代码(取第一个)
     */
    private String regionCode;

    /**
     * 角色列表
     */
    private List<SysRoleVO> roleVOList;

    /**
     * 菜单树
     */
    private List<Tree<String>> menuTreeList;
}
