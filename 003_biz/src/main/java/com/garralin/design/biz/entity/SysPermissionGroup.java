package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 权限分组
 */
@Data
@TableName("sys_permission_group")
public class SysPermissionGroup implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 权限id
     */
    @TableField("f_permissionid")
    private String permissionid;

    /**
     * 分组id
     */
    @TableField("f_groupid")
    private String groupid;

    /**
     * 权限关联的系统(查询权限树时填充)
     */
    @TableField(exist = false)
    private List<SysNsSystem> systems;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
