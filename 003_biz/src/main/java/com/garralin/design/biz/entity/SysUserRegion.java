/*
 * Maps a row of sys_user_region that pairs a user id with a region code, not a region id. During
 * sync, userid plus regioncode form the key for the duplicate check.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户所属-行政区划
 */
@Data
@TableName("sys_user_region")
public class SysUserRegion implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * User side of the pairing. When sync collects user ids to look up existing links, null values
     * are left out of that query.
     */
    @TableField("f_userid")
    private String userid;

    /**
     * 行政区划代码
     */
    @TableField("f_regioncode")
    private String regioncode;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
