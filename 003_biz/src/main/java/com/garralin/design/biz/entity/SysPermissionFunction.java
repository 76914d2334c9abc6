/*
 * Maps one sys_permission_function row, a link between a permission id and a function id. Lombok
 * generates the accessors.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@Data
@TableName("sys_permission_function")
public class SysPermissionFunction implements Serializable {

    /**
     * Inserts with a null id get a generated id from MyBatis-Plus.
     */
    @TableId(value="f_id",type= IdType.ASSIGN_ID)
    private String id;

    @TableField("f_permissionid")
    private String permissionid;

    @TableField("f_funcid")
    private String funcid;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID=1L;
}
