/*
 * Base for page replies. A new instance starts with status OK and an empty message, and
 * markFailure switches the status to FAILURE. Subclasses add their own fields alongside these two.
 */
package com.garralin.design.base.base.dto;

import com.garralin.design.base.constants.CommonConstants;

/**
 * 页面返回基类：status 为 OK 或 FAILURE，message 为提示信息
 */
public class BaseResponse {
    /**
     * Starting at OK means only failing paths need to call markFailure or setStatus.
     */
    protected String status = CommonConstants.RESPONSE_STATUS_OK;
    protected String message = "";

    public void markFailure() {
        this.status = CommonConstants.RESPONSE_STATUS_FAILURE;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
