/*
 * Maps one row of sys_user_application that links a user to an application, system or group. The
 * component type and node type are stored as integers. MyBatis-Plus assigns the id on insert, and
 * Lombok generates the accessors.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户-组件关联
 */
@Data
@TableName("sys_user_application")
public class SysUserApplication implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * User side of the link. Nothing here makes a user-application pair unique, so callers decide
     * whether duplicates are allowed.
     */
    @TableField("f_userid")
    private String userid;

    /**
     * 应用、系统或分组id
     */
    @TableField("f_appid")
    private String appid;

    /**
     * 组件类型(AppType)
     */
    @TableField("f_apptype")
    private Integer apptype;

    /**
     * 节点类型(AppNodeType)
     */
    @TableField("f_type")
    private Integer type;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
