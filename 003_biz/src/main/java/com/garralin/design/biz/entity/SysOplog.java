package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 操作日志
 */
@Data
@TableName("sys_oplog")
public class SysOplog implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 操作人id
     */
    @TableField("f_userid")
    private String userid;

    /**
     * 操作名称
     */
    @TableField("f_name")
    private String name;

    /**
     * 详情
     */
    @TableField("f_detail")
    private String detail;

    /**
     * 操作类型
     */
    @TableField("f_optype")
    private String optype;

    /**
     * 所属系统
     */
    @TableField("f_systemid")
    private String systemid;

    /**
     * 操作人IP
     */
    @TableField("f_ip")
    private String ip;

    /**
     * 创建时间
     */
    @TableField(value = "f_createtime", fill = FieldFill.INSERT)
    private Date createtime;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
