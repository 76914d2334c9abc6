package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 图片表
 */
@Data
@TableName("sys_image")
public class SysImage implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 图片内容
     */
    @TableField("f_image")
    private byte[] image;

    /**
     * 所属对象id
     */
    @TableField("f_objectid")
    private String objectid;

    /**
     * 类型(1:系统logo/背景，2:应用图标，3:用户头像)
     */
    @TableField("f_type")
    private Integer type;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
