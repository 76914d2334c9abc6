/*
 * Maps one row of the link table between applications and groups; MyBatis-Plus assigns the string
 * key on insert when the id is left null.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 应用-分组关联
 */
@Data
@TableName("sys_application_group")
public class SysApplicationGroup implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * Id of the linked application; it pairs with groupid to form one link.
     */
    @TableField("f_appid")
    private String appid;

    @TableField("f_groupid")
    private String groupid;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
