/*
 * Carries a login result back to the caller: the token, the user's identity and region fields. All
 * of these fields start as empty strings rather than null. The code field starts at 200 and
 * validateType at "uis". addFailure turns the same object into a failure reply.
 */
package com.garralin.design.biz.dto;

import com.garralin.design.base.base.dto.BaseResponse;

import lombok.Getter;
import lombok.Setter;

/**
 * 登录响应结果
 */
@Getter
@Setter
public class MyLoginResponseDTO extends BaseResponse {

    /**
     * 登录成功返回的 token
     */
    private String token = "";

    /**
     * 用户名
     */
    private String username = "";

    /**
     * 用户id
     */
    private String userId = "";

    private String rname = "";

    private String alisname = "";

    /**
     * 行政区代码
     */
    private String regionCode = "";

    /**
     * 行政区名称
     */
    private String regionName = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 失败码
     */
    private Integer code = 200;

    private String expires_in = "";
    /**
     * 验证方式
     */
    private String validateType = "uis";

    /**
     * Sets the status inherited from BaseResponse to "FAILURE", replaces the default code of 200
     * and sets the inherited message. For example, addFailure(401, "...") leaves token and the
     * user fields as they were, usually empty.
     */
    public void addFailure(int p_code, String p_message) {
        super.status = "FAILURE";
        this.code = p_code;
        this.message = p_message;

    }

}
