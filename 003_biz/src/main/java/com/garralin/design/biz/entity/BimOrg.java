package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * BIM机构
 */
@Data
@TableName("sys_bim_org")
public class BimOrg implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 机构名称
     */
    @TableField("f_name")
    private String name;

    /**
     * 父id
     */
    @TableField("f_pid")
    private String pid;

    /**
     * 排序
     */
    @TableField("f_order")
    private Integer order;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
