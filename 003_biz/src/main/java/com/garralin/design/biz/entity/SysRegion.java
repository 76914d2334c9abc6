package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 行政区划表
 */
@Data
@TableName("sys_region")
public class SysRegion implements Serializable {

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
     * 区划代码(与code相同)
     */
    @TableField("f_regioncode")
    private String regionCode;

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
     * 层级
     */
    @TableField("f_level")
    private Integer level;

    /**
     * 子节点
     */
    @TableField(exist = false)
    private List<SysRegion> children;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
