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
 * 子功能分组
 */
@Data
@TableName("sys_sub_function_group")
public class SysSubFunctionGroup implements Serializable {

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
     * 排序
     */
    @TableField("f_sort")
    private Integer sort;

    /**
     * 创建时间
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createTime;

    /**
     * 更新时间
     */
    @TableField(value = "f_updatetime", fill = FieldFill.INSERT_UPDATE)
    private Date updateTime;

    /**
     * 子功能
     */
    @TableField(exist = false)
    private List<SysSubFunction> children;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
