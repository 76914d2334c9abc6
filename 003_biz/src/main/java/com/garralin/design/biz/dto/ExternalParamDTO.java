package com.garralin.design.biz.dto;

import lombok.Data;

/**
 * 第三方用户体系接口参数
 */
@Data
public class ExternalParamDTO {

    /**
     * 用户名
     */
    private String username;

    /**
     * 密码
     */
    private String password;

    /**
     * 手机号
     */
    private String telPhone;

    /**
     * 用户id
     */
    private String userId;

    /**
     * 登录令牌
     */
    private String token;

    /**
     * 验证码
     */
    private String code;

    /**
     * 验证码标识
     */
    private String uuid;

    /**
     * 页码
     */
    private Integer page;

    /**
     * 每页大小
     */
    private Integer size;
}
