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
 * 子功能定义表
 */
@Data
@TableName("sys_sub_function")
public class SysSubFunction implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 名称
     */
    @TableField("f_name")
    private String name;

    /**
     * 分组id
     */
    @TableField("f_groupid")
    private String groupid;

    /**
     * 排序
     */
    @TableField("f_sort")
    private Integer sort;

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
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
