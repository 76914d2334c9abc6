/*
 * Maps one sys_biz_manager_range row linking a user id to a manage type and value. Lombok adds
 * accessors, a builder, and the constructors that the builder and MyBatis-Plus need.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@TableName("sys_biz_manager_range")
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BizManagerRange implements Serializable {

    /**
     * MyBatis-Plus assigns a generated id on insert when this is null.
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    @TableField("f_userid")
    private String userid;

    @TableField("f_manage_type")
    private Integer manageType;

    @TableField("f_manage_value")
    private String manageValue;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
