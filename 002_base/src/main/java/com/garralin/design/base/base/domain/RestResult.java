/*
 * Generic reply wrapper. The success factory fills success, code and message from
 * ResultCodeEnum.SUCCESS and attaches the given data, and Lombok @Data adds the accessors.
 */
package com.garralin.design.base.base.domain;

import lombok.Data;

/**
 * 统一返回结果，状态取自 ResultCodeEnum
 */
@Data
public class RestResult<T> {
    /**操作是否成功**/
    private Boolean success;
    /**操作代码**/
    private Integer code;
    /**提示信息**/
    private String message;
    /**返回数据**/
    private T data;

    public static <T> RestResult<T> success(T data) {
        // The data may be null; the three status fields are set either way.
        RestResult<T> r = new RestResult<>();
        r.setSuccess(ResultCodeEnum.SUCCESS.getSuccess());
        r.setCode(ResultCodeEnum.SUCCESS.getCode());
        r.setMessage(ResultCodeEnum.SUCCESS.getMessage());
        r.setData(data);
        return r;
    }
}
