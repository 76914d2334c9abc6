package com.garralin.design.biz.service.login;

import com.garralin.design.base.base.dto.ResponseDataBase;

/**
 * 数字证书登录接口（预留）
 *
 * @description: 数字证书登录接口（预留）
 **/

public interface ICaLoginService {
    /**
     * 用后台ca验证接口
     * @param cert 证书
     * @param data 签名串
     * @return
     */
    ResponseDataBase checkLogin(String cert, String data);
}
