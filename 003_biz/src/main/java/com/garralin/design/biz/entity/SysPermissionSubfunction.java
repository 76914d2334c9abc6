/*
 * Maps one sys_permission_menu_subfunction row joining a permission, a menu and a function id. The
 * annotations, not the field names, set each column.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@Data
@TableName("sys_permission_menu_subfunction")
public class SysPermissionSubfunction implements Serializable {

    /**
     * With no id type given, MyBatis-Plus uses its global id policy.
     */
    @TableId(value = "f_id")
    private String id;

    @TableField("f_funid")
    private String funid;

    @TableField("f_permisionid")
    private String permissionid;


    @TableField("f_menuid")
    private String menuid;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID=1L;
}
