/*
 * Declares the calls made to an external system, each driven by an ExternalParamDTO. The calls
 * write a captcha image into an HTTP response, log in and return JSON, resolve a token to an
 * SsoUser, and read a page of users or one user by id.
 */
package com.garralin.design.biz.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.biz.dto.ExternalParamDTO;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.vo.SysNormalUserVO;
import com.garralin.sso.client.rpc.SsoUser;

import javax.servlet.http.HttpServletResponse;

/**
 * Every method declares a checked Exception, so each caller has to handle a failed external call.
 */
public interface ExternalBaseService {

    /**
     * 获取验证码
     * @param response
     * @param dto
     */
    void captchaIMG(HttpServletResponse response, ExternalParamDTO dto) throws Exception;

    /**
     * 获取登录
     * @param dto
     */
    JSONObject login(ExternalParamDTO dto) throws Exception;

    /**
     * 根据tocken获取用户
     * @param dto
     */
    SsoUser queryUserByToken(ExternalParamDTO dto) throws Exception;

    /**
     * 读取用户列表
     * @param dto
     */
    IPage<SysNormalUserVO> queryUserAll(ExternalParamDTO dto) throws Exception;

    /**
     * 根据用户id获取用户信息
     * @param dto
     */
    SysUser queryUserInfo(ExternalParamDTO dto) throws Exception;
}
