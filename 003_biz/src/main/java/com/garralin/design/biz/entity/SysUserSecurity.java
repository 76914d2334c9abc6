package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户密码表，id与用户id相同
 */
@Data
@TableName("sys_user_security")
public class SysUserSecurity implements Serializable {

    /**
     * 用户id
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 密码(MD5)
     */
    @TableField("f_password")
    private String password;

    /**
     * 是否锁定(1:锁定)
     */
    @TableField("f_lock")
    private Integer lock;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
