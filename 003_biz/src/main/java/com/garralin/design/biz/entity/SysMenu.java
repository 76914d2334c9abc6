package com.garralin.design.biz.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 系统菜单表
 */
@Data
@TableName(value = "sys_menu")
public class SysMenu implements Serializable {


    /**
     * id
     */
    @TableId(value = "f_id", type = IdType.ASSIGN_ID)
    private String id;

    /**
     * 标题
     */
    @TableField("f_name")
    private String name;

    /**
     * 描述
     */
    @TableField("f_describe")
    private String describe;

    /**
     * 菜单地址
     */
    @TableField("f_url")
    private String url;

    /**
     * 唯一标识
     */
    @TableField("f_key")
    private String key;

    /**
     * 菜单图标地址
     */
    @TableField("f_imgurl")
    private String imgurl;

    /**
     * 菜单父id
     */
    @TableField("f_pid")
    private String pid;

    /**
     * 菜单排序
     */
    @TableField("f_sort")
    private Integer sort;

    /**
     * 是否叶子节点
     */
    @TableField("f_isleaf")
    private Integer isleaf;

    /**
     * 功能id
     */
    @TableField("f_functionid")
    private String functionId;

    /**
     * 菜单类型
     */
    @TableField("f_type")
    private Integer type;

    /**
     * 系统id
     */
    @TableField("f_systemid")
    private String systemId;

    /**
     * 当前层级
     */
    @TableField("f_level")
    private Integer level;

    /**
     * 是否默认首页
     */
    @TableField("f_isdefault")
    private Integer isdefault;

    /**
     * 是否缓存
     */
    @TableField("f_iscache")
    private Integer iscache;

    @TableField("f_funtype")
    private Integer funtype;

    /**
     * 图片id
     */
    @TableField("f_imageid")
    private String imageId;

    /**
     * 分组
     */
    @TableField("f_group")
    private Integer group;

    @TableField("f_open")
    private Integer open;

    /**
     * 其他样式
     */
    @TableField("f_otherstyle")
    private String otherStyle;

    /**
     * 子节点
     */
    @TableField(exist = false)
    private List<SysMenu> children;

    /**
     * Not a column; it holds the linked SysFunction and is filled outside the table mapping.
     */
    @TableField(exist = false)
    private SysFunction functionInfo;

    /**
     * Marked non-persistent like the other extra fields; it is a static field, not table data.
     */
    @TableField(exist = false)
    private static final long serialVersionUID = 1L;

    /**
     * Not a column, so it is never read from or written to sys_menu.
     */
    @TableField(exist = false)
    private String rootId;

    @TableField("f_icon")
    private String icon;

    /**
     * 选中图标
     */
    @TableField("f_activeicon")
    private String activeIcon;

    /**
     * 图标色
     */
    @TableField("f_iconcolor")
    private String iconColor;

    /**
     * 选中颜色
     */
    @TableField("f_activecolor")
    private String activeColor;

    /**
     * 图标位置
     */
    @TableField("f_iconsite")
    private String iconSite;


    /**
     * 扩展参数
     */
    @TableField("f_params")
    private String params;


    /**
     * Menus compare by id alone, so two instances with the same id are equal whatever their other
     * fields hold, and two with a null id are equal too. hashCode follows the id likewise.
     */
    @Override
    public boolean equals(Object obj) {

        // Anything that is not a SysMenu, null included, is not equal.
        if (!(obj instanceof SysMenu)) {
            return false;
        }
        SysMenu other = (SysMenu) obj;
        if (Objects.equals(id, other.id)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
