package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 角色表
 */
@Data
@TableName("sys_role")
public class SysRole implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 角色名称
     */
    @TableField("f_name")
    private String name;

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
     * 全称，以"/"分隔
     */
    @TableField("f_allname")
    private String allname;

    /**
     * 层级
     */
    @TableField("f_level")
    private Integer level;

    /**
     * 排序
     */
    @TableField("f_sort")
    private Integer sort;

    /**
     * 类型(0:分组，1:角色)
     */
    @TableField("f_type")
    private Integer type;

    /**
     * 创建人id
     */
    @TableField("f_creatorid")
    private String creatorid;

    /**
     * 创建时间
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createTime;

    /**
     * 备注
     */
    @TableField("f_bz")
    private String bz;

    /**
     * 子节点
     */
    @TableField(exist = false)
    private List<SysRole> children;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
