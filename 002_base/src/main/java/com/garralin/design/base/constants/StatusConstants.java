package com.garralin.design.base.constants;

/**
 * 状态码
 *
 */
public class StatusConstants {
    /**成功*/
    public static final int SUCCESS = 200;
    /**失败*/
    public static final int FAILURE = 1000;

    /** 未登录 */
    public static final int NOLOGIN = 1001;
    /** 无权限 */
    public static final int NOPERMISSON = 1002;
}
