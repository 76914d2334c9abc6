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
     * @param processId 一键登录流水号
     * @param token 一键登录令牌
     * @param authCode 一键登录授权码（可为空）
     * @return
     * @throws Exception
     */
    ResponseDataBase LoginAppByOneLogin(HttpServletRequest request, String processId, String token, String authCode) throws Exception;
}
