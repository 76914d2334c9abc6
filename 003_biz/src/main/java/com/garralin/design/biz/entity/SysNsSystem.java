package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;
import lombok.Data;

import java.util.Date;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 系统表
 */
@Data
@TableName(value = "sys_system_ns")
public class SysNsSystem {

    /**
     * 唯一id
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 系统名称
     */
    @TableField(value = "f_name")
    private String name;

    /**
     * 唯一标识
     */
    @TableField(value = "f_key")
    private String key;

    /**
     * 状态
     */
    @TableField(value = "f_state")
    private Integer state;

    /**
     * 图标地址
     */
    @TableField(value = "f_imgurl")
    private String imgUrl;

    /**
     * 描述
     */
    @TableField(value = "f_describe")
    private String describe;

    /**
     * 排序序号
     */
    @TableField(value = "f_sort")
    private Integer sort;

    /**
     * 访问地址
     */
    @TableField(value = "f_url")
    private String url;

    /**
     * 样式id
     */
    @TableField(value = "f_styleid")
    private String styleId;

    /**
     * 秘钥
     */
    @TableField(value = "f_appsercet")
    private String appSercet;

    /**
     * appkey
     */
    @TableField(value = "f_appkey")
    private String appKey;

    /**
     * 登录方式
     */
    @TableField(value = "f_logintype")
    private String loginType;

    /**
     * 更新时间
     */
    @TableField(value = "f_updatetime", fill = FieldFill.UPDATE)
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date upDateTime;

    /**
     * logo图标id
     */
    @TableField(value = "f_logid")
    private String logoid;

    /**
     * 背景id
     */
    @TableField(value = "f_bgid")
    private String bgid;

    /**
     * 是否显示导航
     */
    @TableField(value = "f_shownav")
    private Integer showNav;

    /**
     * 是否显示菜单
     */
    @TableField(value = "f_showmenu")
    private Integer showMenu;

    /**
     * 是否显示用户
     */
    @TableField(value = "f_showuser")
    private Integer showUser;

    /**
     * 图标
     */
    @TableField(value = "f_icon")
    private String icon;

    /**
     * 系统所属应用组id
     */
    @TableField(value = "f_groupid")
    private String groupId;

    /**
     * 是否显示返回首页
     */
    @TableField(value = "f_showhomeback")
    private Integer showHomeBack;

    /**
     * 返回首页地址
     */
    @TableField(value = "f_homelink")
    private String homeLink;

    /**
     * 是否隐藏logo
     */
    @TableField(value = "f_hidelogo")
    private Integer hidelogo = 0;

    /**
     * 是否显示退出
     */
    @TableField(value = "f_showexit")
    private Integer showExit;

    /**
     * 退出地址
     */
    @TableField(value = "f_exitlink")
    private String exitLink;

    /**
     * 参数
     */
    @TableField(value = "f_params")
    private String params;

    /**
     * 菜单数据
     */
    @TableField(exist = false)
    private List<SysMenu> sysMenu;

    /**
     * 用户中心菜单
     */
    @TableField(exist = false)
    private List<SysMenu> uCenterMenu;

}
