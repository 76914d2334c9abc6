/*
 * Maps one sys_role_application row that links a role id to an app id, plus an integer app type.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@Data
@TableName("sys_role_application")
public class SysRoleApplication implements Serializable {

    /**
     * Without an id type here, MyBatis-Plus follows its global id policy.
     */
    @TableId(value = "f_id")
    private String id;

    @TableField("f_roleid")
    private String roleid;

    @TableField("f_appid")
    private String appid;

    @TableField("f_apptype")
    private Integer apptype;


    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID=1L;
}
