/*
 * Maps one sys_permission_application row that links a permission id to an application id, with
 * accessors generated by Lombok.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@Data
@TableName("sys_permission_application")
public class SysPermissonApplication implements Serializable {
    /**
     * No id type is named, so MyBatis-Plus applies its global id policy.
     */
    @TableId(value = "f_id")
    private String id;

    @TableField(value="f_permissionid")
    private String permissionid;

    @TableField(value="f_applicationid")
    private String applicationid;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID=1L;


}
