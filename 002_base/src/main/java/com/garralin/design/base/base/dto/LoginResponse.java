/*
 * Login reply that adds the user's names, id, session token and validation type to the inherited
 * status and message.
 */
package com.garralin.design.base.base.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 登录返回信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LoginResponse extends BaseResponse {
    private String alisName;
    private String userName;
    private String userId;
    private String token;
    private String validateType;
}
