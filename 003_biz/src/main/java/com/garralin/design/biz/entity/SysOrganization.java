package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 组织机构表
 */
@Data
@TableName("sys_organization")
public class SysOrganization implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 机构名称
     */
    @TableField("f_name")
    private String name;

    /**
     * 机构简称
     */
    @TableField("f_aname")
    private String aname;

    /**
     * 全称，以"/"分隔
     */
    @TableField("f_allname")
    private String allname;

    /**
     * 父id
     */
    @TableField("f_pid")
    private String pid;

    /**
     * 所有上级id，以"/"分隔
     */
    @TableField("f_parents")
    private String parents;

    /**
     * 层级
     */
    @TableField("f_level")
    private Integer level;

    /**
     * 排序
     */
    @TableField("f_order")
    private Integer order;

    /**
     * 描述
     */
    @TableField("f_desc")
    private String desc;

    /**
     * 单位类型
     */
    @TableField("f_dwlx")
    private String dwlx;

    /**
     * 来源
     */
    @TableField("f_source")
    private String source;

    /**
     * 子节点
     */
    @TableField(exist = false)
    private List<SysOrganization> children;

    /**
     * 机构下的用户
     */
    @TableField(exist = false)
    private List<SysUser> bindUsers;

    /**
     * 下级数量
     */
    @TableField(exist = false)
    private Integer childCount = 0;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
