/*
 * Maps one row of the link table granting a permission to a role; MyBatis-Plus assigns the string
 * key on insert when the id is left null.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 角色-权限关联
 */
@Data
@TableName("sys_role_permission")
public class SysRolePermission implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * Id of the linked role; paired with permissionid, each row grants one permission.
     */
    @TableField("f_roleid")
    private String roleid;

    @TableField("f_permissionid")
    private String permissionid;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
