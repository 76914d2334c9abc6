package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garralin.design.biz.dto.FunctionDTO;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 应用表
 */
@Data
@TableName("sys_application")
public class SysApplication implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 应用唯一标识
     */
    @TableField("f_appid")
    private String appId;

    /**
     * 应用名称
     */
    @TableField("f_name")
    private String name;

    /**
     * 图标id
     */
    @TableField("f_imgid")
    private String imgid;

    /**
     * 排序
     */
    @TableField("f_sort")
    private Integer sort;

    /**
     * 访问地址
     */
    @TableField("f_url")
    private String url;

    /**
     * 所属分组id
     */
    @TableField(exist = false)
    private String groupId;

    /**
     * 功能模块树
     */
    @TableField(exist = false)
    private List<FunctionDTO> children;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
