package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 分组表
 */
@Data
@TableName("sys_group")
public class SysGroup implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 分组名称
     */
    @TableField("f_name")
    private String name;

    /**
     * 分组类型(1:系统分组，2:应用分组)
     */
    @TableField("f_type")
    private Integer type;

    /**
     * 分组下的应用
     */
    @TableField(exist = false)
    private List<SysApplication> applications;

    /**
     * 分组下的系统
     */
    @TableField(exist = false)
    private List<SysNsSystem> systems;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
