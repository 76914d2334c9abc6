package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 功能模块表
 */
@Data
@TableName("sys_function")
public class SysFunction implements Serializable {

    /**
     * 主键
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 名称
     */
    @TableField("f_name")
    private String name;

    /**
     * 父id，根节点为"1"
     */
    @TableField("f_pid")
    private String pid;

    /**
     * 所属应用id
     */
    @TableField("f_appid")
    private String appId;

    /**
     * 排序
     */
    @TableField("f_sort")
    private Integer sort;

    /**
     * 唯一标识
     */
    @TableField("f_key")
    private String key;

    /**
     * 地址
     */
    @TableField("f_url")
    private String url;

    /**
     * 扩展参数
     */
    @TableField("f_params")
    private String params;

    /**
     * 其他样式
     */
    @TableField("f_otherstyle")
    private String otherStyle;

    /**
     * 地址类型
     */
    @TableField("f_urltype")
    private Integer urlType;

    /**
     * 是否新页面打开
     */
    @TableField("f_open")
    private Integer open;

    /**
     * 是否免登录(1:免登录)
     */
    @TableField("f_nologin")
    private Integer noLogin;

    /**
     * 是否关联一张图
     */
    @TableField("f_linkonemap")
    private Integer linkOneMap;

    /**
     * 子节点
     */
    @TableField(exist = false)
    private List<SysFunction> children;

    /**
     * 版本控制
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;
}
