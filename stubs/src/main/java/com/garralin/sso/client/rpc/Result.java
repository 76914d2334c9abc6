// Stand-in for the outside SSO library (com.garralin.sso): the reply of every SSO call.
package com.garralin.sso.client.rpc;

import java.io.Serializable;

import lombok.Data;

/**
 * Code 1 is success, 9999 an error, 3003 a login that needs the password reset first.
 */
@Data
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SUCCESS_CODE = 1;
    public static final int ERROR_CODE = 9999;
    public static final int NEED_RESET_PASSWORD_CODE = 3003;

    private int code;
    private String message;
    private T data;

    public Result() {
    }

    public Result(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> Result<T> success() {
        return new Result<>(SUCCESS_CODE, null, null);
    }

    public static <T> Result<T> createSuccess() {
        return new Result<>(SUCCESS_CODE, null, null);
    }

    public static <T> Result<T> createSuccess(T data) {
        return new Result<>(SUCCESS_CODE, null, data);
    }

    public static <T> Result<T> createSuccess(String message, T data) {
        return new Result<>(SUCCESS_CODE, message, data);
    }

    public static <T> Result<T> createError(String message) {
        return new Result<>(ERROR_CODE, message, null);
    }

    public static <T> Result<T> createNeedResetPassword(String message) {
        return new Result<>(NEED_RESET_PASSWORD_CODE, message, null);
    }

    public boolean isSuccess() {
        return code == SUCCESS_CODE;
    }
}
