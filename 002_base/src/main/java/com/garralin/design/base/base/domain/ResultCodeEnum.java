/*
 * Fixed result codes, each pairing a success flag, a numeric code and a Chinese message; the 1000
 * range holds data and runtime failures and the 2000 range holds custom ones.
 */
package com.garralin.design.base.base.domain;

public enum  ResultCodeEnum {
    SUCCESS(true, 200, "成功"),//成功
    UNKNOWN_ERROR(false, 500, "未知错误"),//未知错误

    // 1000-1999：定义返回失败码
    INSERT_ERROR(false, 1000, "插入数据异常"),//插入数据异常
    SELECT_ERROR(false, 1001, "查询数据异常"),//查询数据异常
    UPDATE_ERROR(false, 1002, "更新数据异常"),//更新数据异常
    DELETE_ERROR(false, 1003, "删除数据异常"),//删除数据异常
    NULL_POINT(false, 1004, "空指针异常"),//空指针异常
    INDEX_OUT_OF_BOUNDS(false, 1005, "下标越界异常"),//下标越界异常
    REQUEST_TIMEOUT(false, 1006, "请求超时"),//请求超时
    PARAM_ERROR(false, 1007, "参数错误"),//参数错误
    NOT_INIT_DATA(false, 1008, "数据未初始化"),//数据库未初始化数据
    SQL_ERROR(false, 1009, "数据库SQL错误"),//数据库SQL错误

    // 2000-9999：自定义返回失败码
    CUSTOM_ERROR(false, 2000, "自定义错误"),//自定义错误
    USER_FORBIDDEN(false, 2001, "用户被禁用"),//用户被禁用
    NOT_LOGIN_ERROR(false, 2002, "未登录"),//未登录
    /**
     * Marked successful although it sits in the 2000 failure range, so a caller reading only
     * getSuccess sees this outcome as success.
     */
    NEED_CHANGE_INIT_PWD(true, 2003, "需要修改初始密码");//需要修改初始密码

    /**操作是否成功**/
    private final Boolean success;
    /**操作代码**/
    private final Integer code;
    /**提示信息**/
    private final String message;

    /**
     * Takes a primitive boolean and boxes it into the Boolean field, so getSuccess never returns
     * null for any constant.
     */
    ResultCodeEnum(boolean success, Integer code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
