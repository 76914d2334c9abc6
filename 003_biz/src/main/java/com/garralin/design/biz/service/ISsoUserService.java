package com.garralin.design.biz.service;

import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * sso-auth 服务类
 * </p>
 */
public interface ISsoUserService {

    /**
     * 校验用户
     * @param username
     * @param password
     */
    Result<SsoUser> login(String username, String password);

    /**
     * 校验用户
     * @param username
     * @param password
     * @param httpServletRequest
     * @return
     * @throws IOException
     * @throws URISyntaxException
     */
    Result<SsoUser> login(String username, String password, HttpServletRequest httpServletRequest) throws IOException, URISyntaxException;

}
