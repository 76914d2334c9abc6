/*
 * Maps one sys_permission_system row that links a permission id to a system id.
 */
package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;

@Data
@TableName("sys_permission_system")
public class SysPermissonSystem implements Serializable {
    /**
     * The id policy comes from the global MyBatis-Plus setting, since no type is given.
     */
    @TableId(value = "f_id")
    private String id;

    @TableField("f_permissionid")
    private String permissionid;

    @TableField("f_systemid")
    private String systemid;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID=1L;
}
