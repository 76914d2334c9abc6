package com.garralin.design.biz.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.dto.ExternalParamDTO;
import com.garralin.design.biz.vo.SysNormalUserVO;
import com.garralin.sso.client.rpc.SsoUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Each implementation reports through getExternal which external system it serves. All calls take
 * the current servlet request or response along with the shared parameter DTO.
 */
public interface ExternalUserService {


    /**
     * 获取外部系统名称
     * @return
     */
    String getExternal();

    /**
     * 用户登录查询
     * @param request
     */
    ResponseDataBase login(HttpServletRequest request, ExternalParamDTO dto) throws Exception;

    /**
     * 用户login查询
     * @param request
     */
    ResponseDataBase loginByToken(HttpServletRequest request, ExternalParamDTO dto) throws Exception;

    /**
     * 获取外部验证码图片
     * @param response
     * @param dto
     * @throws Exception
     */
    void captchaIMG(HttpServletResponse response, ExternalParamDTO dto) throws Exception;

    /**
     * 查询当前用户信息
     * @param request
     * @param dto
     * @return
     */
    SsoUser queryUser(HttpServletRequest request,ExternalParamDTO dto ) throws Exception;

    /**
     * 用户列表查询
     * @param request
     * @param dto
     * @throws Exception
     */
    IPage<SysNormalUserVO> queryUserAll(HttpServletRequest request,ExternalParamDTO dto) throws Exception;
}
