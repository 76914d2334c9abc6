/*
 * Response markers, map keys for response payloads, and numeric status codes. STATUS_SUCCESS and
 * STATUS_FALL hold the same values as SUCCESS and FAILURE in StatusConstants: 200 and 1000.
 */
package com.garralin.design.base.constants;

/**
 * 页面返回标识
 *
 */
public abstract class CommonConstants {
    /**resultdata*/
    public static final String RESPONSE_STATUS_OK = "OK";
    /**unresultdata*/
    public static final String RESPONSE_STATUS_FAILURE = "FAILURE";
    /**loginout*/
    public static final String RESPONSE_STATUS_LOGINOUT = "NEEDLOGIN";
    /**status*/
    public static final String STAUTS = "status";
    /**code*/
    public static final String CODE = "code";
    /**message*/
    public static final String MESSAGE = "message";

    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_FALL = 1000;
    /**
     * 以下状态码组需要与前台保持一致，否则前面代码出Bug
     */
    public static final int STATUS_RESETPASSWORD = 3003;


}
