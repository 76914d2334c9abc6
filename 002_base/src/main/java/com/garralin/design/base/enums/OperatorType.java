package com.garralin.design.base.enums;

/**
 * 操作人类别
 *
 */
public enum OperatorType
{
    /**
     * 其它
     */
    WEB,

    /**
     * 后台用户
     */
    MANAGE,
}
