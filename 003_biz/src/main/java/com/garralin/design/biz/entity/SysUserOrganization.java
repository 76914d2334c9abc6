/*
 * Maps a row of sys_user_organization that pairs a user id with an organization id.
 * AbstractUserSyncService uses userid plus orgid as the key when it checks whether a synced link
 * already exists.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

/**
 * 用户所属-组织机构
 */
@Data
@TableName("sys_user_organization")
public class SysUserOrganization implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * User side of the pairing.
     */
    @TableField("f_userid")
    private String userid;

    /**
     * Organization side. Sync deduplication combines it with userid as "userid/orgid".
     */
    @TableField("f_orgid")
    private String orgid;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
