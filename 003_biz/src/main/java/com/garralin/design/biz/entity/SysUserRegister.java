package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 注册用户表
 */
@Data
@TableName("sys_user_register")
public class SysUserRegister implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 登录账号
     */
    @TableField("f_account")
    private String account;

    /**
     * 姓名
     */
    @TableField("f_name")
    private String name;

    /**
     * 手机号
     */
    @TableField("f_tel")
    private String tel;

    /**
     * 处理状态(0:未处理，1:已处理)
     */
    @TableField("f_status")
    private Integer status;

    /**
     * 审核状态(0:通过，1:未通过)
     */
    @TableField("f_auditstatus")
    private Integer auditStatus;

    /**
     * 审核意见
     */
    @TableField("f_auditor")
    private String auditor;

    /**
     * 创建时间
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
