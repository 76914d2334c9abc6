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
 * 用户表
 */
@Data
@TableName("sys_user")
public class SysUser implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 登录名
     */
    @TableField("f_name")
    private String name;

    /**
     * 账号
     */
    @TableField("f_accout")
    private String accout;

    /**
     * 姓名
     */
    @TableField("f_aname")
    private String aname;

    /**
     * 手机号
     */
    @TableField("f_tel")
    private String tel;

    /**
     * 座机号
     */
    @TableField("f_worktel")
    private String worktel;

    /**
     * 电子邮箱
     */
    @TableField("f_email")
    private String email;

    /**
     * 编号(身份证号)
     */
    @TableField("f_bh")
    private String bh;

    /**
     * 职务
     */
    @TableField("f_zhiwu")
    private String zhiwu;

    /**
     * 岗位
     */
    @TableField("f_ganwei")
    private String ganwei;

    /**
     * 职级
     */
    @TableField("f_zhiji")
    private String zhiji;

    /**
     * 职称
     */
    @TableField("f_zhicheng")
    private String zhicheng;

    /**
     * 工作类型
     */
    @TableField("f_worktype")
    private String worktype;

    /**
     * 住址
     */
    @TableField("f_address")
    private String address;

    /**
     * 扩展参数
     */
    @TableField("f_params")
    private String params;

    /**
     * 性别(0:男， 1：女)
     */
    @TableField("f_sex")
    private Integer sex;

    /**
     * 状态(1:正常，0:停用，2:删除)
     */
    @TableField("f_status")
    private Short status;

    /**
     * 用户类型(0: 系统用户；1: 自然人；2：法人；99:其他)
     */
    @TableField("f_type")
    private int type;

    /**
     * 用户级别(1:超级管理员，2:业务管理员，3:普通用户)
     */
    @TableField("f_catalog")
    private Integer catalog;

    /**
     * 创建时间
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    /**
     * 更新时间
     */
    @TableField(value = "f_updatetime", fill = FieldFill.INSERT_UPDATE)
    private Date updatetime;

    /**
     * 头像图片id
     */
    @TableField("f_imgid")
    private String imgid;

    /**
     * 来源
     */
    @TableField("f_source")
    private String source;

    /**
     * 证件号
     */
    @TableField("f_certificatecode")
    private String certificateCode;

    /**
     * 密码明文，仅新增用户时使用
     */
    @TableField(exist = false)
    private String password;

    /**
     * 关联参数(JSON)
     */
    @TableField(exist = false)
    private String otherParams;

    /**
     * 角色名称
     */
    @TableField(exist = false)
    private List<String> roleNames;

    /**
     * 机构名称
     */
    @TableField(exist = false)
    private List<String> orgNames;

    /**
     * 行政区划名称
     */
    @TableField(exist = false)
    private List<String> regionNames;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
