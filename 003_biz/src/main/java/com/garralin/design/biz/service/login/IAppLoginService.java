package com.garralin.design.biz.service.login;

import com.garralin.design.base.base.dto.ResponseDataBase;

import javax.servlet.http.HttpServletRequest;

/**
 * 针对单独的app的登录处理
 *
 * @description: 针对单独的app的登录处理
 **/

public interface IAppLoginService {
    /**
     * 通过统一认证登录设计中间库工程
     *
     * @param code
     * @param soAppId
     * @param soAppSecret
     * @return
     * @throws Exception
     */
    ResponseDataBase LoginAppByOneLogin(HttpServletRequest request, String code, String soAppId, String soAppSecret) throws Exception;
}
