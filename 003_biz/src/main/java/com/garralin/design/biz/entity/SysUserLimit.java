package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 内嵌用户使用权限
 */
@Data
@TableName("sys_user_limit")
public class SysUserLimit implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 用户id
     */
    @TableField("f_userid")
    private String userid;

    /**
     * 模块类型
     */
    @TableField("f_moduletype")
    private String moduletype;

    /**
     * 开始日期
     */
    @TableField("f_startdate")
    private Date startdate;

    /**
     * 结束日期
     */
    @TableField("f_enddate")
    private Date enddate;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
