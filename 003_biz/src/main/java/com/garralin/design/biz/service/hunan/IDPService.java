package com.garralin.design.biz.service.hunan;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.entity.SysUser;

import javax.servlet.http.HttpServletRequest;

/**
 * 湖南IDP服务相关接口
 * @description: 提供与IDP平台对应的相关方法
 **/
public interface IDPService {

    /**
     * 根据授权码获取访问令牌
     * @param idpCode
     * @return IDP访问令牌
     * @throws Exception
     */
    String queryAccessToken(String idpCode) throws Exception;

    /**
     * 根据访问令牌查询对应的系统用户
     * @param accessToken
     * @return
     * @throws Exception
     */
    SysUser queryUserInfo(String accessToken) throws Exception;

    /**
     * 根据授权码进行登录
     * @param request
     * @param idpCode
     * @return
     * @throws Exception
     */
    ResponseDataBase loginByAuthCode(HttpServletRequest request, String idpCode) throws Exception;

    /**
     * 登出IDP
     * @param accessToken
     * @throws Exception
     */
    void logoutByAccessToken(String accessToken) throws Exception;

}
