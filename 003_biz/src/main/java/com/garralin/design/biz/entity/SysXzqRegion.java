package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 行政区表
 */
@Data
@TableName("sys_xzq_region")
public class SysXzqRegion implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 区划代码
     */
    @TableField("f_code")
    private String code;

    /**
     * 区划名称
     */
    @TableField("f_name")
    private String name;

    /**
     * 上级区划代码
     */
    @TableField("f_pcode")
    private String pcode;

    /**
     * 级别(1:省，2:市，3:县，4:乡镇，5:村)
     */
    @TableField("f_level")
    private Integer level;

    /**
     * 子节点
     */
    @TableField(exist = false)
    private List<SysXzqRegion> children;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
