/*
 * Logs users in through an external identity provider (IDP) using the OAuth2 authorization code
 * flow. loginByAuthCode swaps the code for an IDP access token, fetches the IDP profile and
 * matches it to a local SysUser, then gets a token from the SSO service using that user's stored
 * password. It stores that token in the session and returns token and user fields. Every HTTP call
 * builds its URL from serverUrl and treats a reply containing errcode as failure, throwing an
 * Exception with the code and message.
 */
package com.garralin.design.biz.service.hunan.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserSecurity;
import com.garralin.design.biz.mapper.SysUserSecurityMapper;
import com.garralin.design.biz.service.hunan.IDPService;
import com.garralin.design.biz.service.login.ISysLoginService;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.ISysUserService;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.SessionUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * IDP平台交互相关服务实现类
 *
 */
@Service
@Transactional
public class IDPServiceImpl implements IDPService {
    /**
     * Base URL of the IDP, empty by default. Paths are appended with no separator, so the value
     * must end with a slash.
     */
    @Value("${hunan.IDP.url:}")
    private String serverUrl;
    /**
     * Client credentials sent in the token request; both default to empty.
     */
    @Value("${hunan.IDP.clientId:}")
    private String clientId;
    @Value("${hunan.IDP.clientSecret:}")
    private String clientSecret;

    @Autowired
    private ProjectConfig projectConfig;
    @Autowired
    ISysUserService userService;
    @Autowired
    ISysLoginService sysLoginService;
    @Autowired
    SysUserSecurityMapper sysUserSecurityMapper;
    @Autowired
    private IOauth2Service ssoOauth2Service;


    /**
     *  根据授权码获取访问令牌
     *  请求地址：	/idp/oauth2/getToken
     * @param idpCode
     * @return
     * @throws Exception
     */
    @Override
    public String queryAccessToken(String idpCode) throws Exception  {
        // Sent as a form-encoded POST body with the standard authorization_code grant fields.
        Map<String, Object> formMap = new HashMap<String, Object>();
        formMap.put("grant_type", "authorization_code");
        formMap.put("code", idpCode);
        formMap.put("client_id", clientId);
        formMap.put("client_secret", clientSecret);
        String result= HttpRequest.post(serverUrl + "idp/oauth2/getToken").form(formMap).contentType("application/x-www-form-urlencoded").execute().body();
        JSONObject responseJSON = JSONObject.parseObject(result);
        // Failure is detected only by the presence of errcode. A reply without it counts as
        // success, and a missing access_token is then returned as null.
        if(responseJSON.containsKey("errcode")){
            String msg="获取统一身份认证平台授权码失败！"+responseJSON.getString("errcode")+":"+responseJSON.getString("msg");
            throw  new Exception(msg);
        }
        return responseJSON.getString("access_token");
    }

    /**
     *  根据用户accessToken查询用户信息
     *  请求地址：	/idp/oauth2/getUserInfo
     * @param accessToken
     * @return
     */
    @Override
    public SysUser queryUserInfo(String accessToken) throws Exception {
        // The access token is passed as a query parameter on a GET request.
        String result = HttpRequest.get(serverUrl + "idp/oauth2/getUserInfo?access_token=" + accessToken).execute().body();
        JSONObject responseJSON = JSONObject.parseObject(result);
        if(responseJSON.containsKey("errcode")){
            String msg="获取统一身份认证平台登录令牌失败！"+responseJSON.getString("errcode")+":"+responseJSON.getString("msg");
            throw  new Exception(msg);
        }
        //按照用户名匹配系统账号
        String username=responseJSON.getString("userName");
        // First look for an exact match between the IDP userName and the account field.
        LambdaQueryWrapper<SysUser> queryWrapper=Wrappers.lambdaQuery();
        queryWrapper.eq(SysUser::getAccout, username);
        int iCount=userService.count(queryWrapper);
        // Only when no account matches is the query widened to the name as well. The wrapper is
        // cleared first so the account-only condition does not stay in force. For example, if
        // userName "zhangsan" matches no account, a user named "zhangsan" is taken instead.
        if(iCount==0){
            //再次按姓名或账号查询
            queryWrapper.clear();
            queryWrapper.and(gw->{
               gw.eq(SysUser::getName, username).or().eq(SysUser::getAccout, username);
            });
        }

        // limit 1 lets getOne return one row even when several users share the name; without
        // ordering, which row comes back is not fixed. A null result is handled by
        // loginByAuthCode.
        queryWrapper.last(" limit 1");
        return userService.getOne(queryWrapper);
    }

    @Override
    public ResponseDataBase loginByAuthCode(HttpServletRequest request, String idpCode) throws Exception {
        // The order matters: the user lookup needs the IDP token from the first call. Both calls
        // throw on an IDP error before the session is touched.
        String accessToken= this.queryAccessToken(idpCode);
        SysUser user= this.queryUserInfo(accessToken);
        if(user==null){
            return ResponseDataBase.error("未查询到对应用户信息");
        }
        ResponseDataBase response=new ResponseDataBase();
        // The stored password is read by user id, with an empty string when no security row
        // exists. It is passed with the account and the IDP token to the SSO service.
        SysUserSecurity sysUserSecurity = sysUserSecurityMapper.selectById(user.getId());
        String password = sysUserSecurity == null?"":sysUserSecurity.getPassword();
        RpcAccessToken rpcAccessToken = ssoOauth2Service.getAccessToken(projectConfig.getSsoAppId(), projectConfig.getSsoAppSecret(), user.getAccout(), password,accessToken);
        // Binds the SSO token to the request's session before the response is built.
        SessionUtils.setAccessToken(request,rpcAccessToken);
        SsoUser ssoUser = rpcAccessToken.getUser();

        // The token fields come from the SSO token and userId from the local user. The names,
        // password policy and region come from the SSO user, and validateType is fixed to "sso".
        response.put("token", rpcAccessToken.getAccessToken());
        response.put("expiresIn", rpcAccessToken.getExpiresIn());
        response.put("refreshToken", rpcAccessToken.getRefreshToken());
        response.put("userId", user.getId());
        response.put("username", ssoUser.getLoginName());
        response.put("alisname", ssoUser.getUserName());
        response.put("status", "OK");
        response.put("validateType","sso");
        response.put("passwordPolicy", ssoUser.getPasswordPolicy());
        response.put("regionCode", ssoUser.getRegionCode());
        response.put("regionName", ssoUser.getRegionName());
        return response;

    }

    /**
     * 注销IDP访问令牌
     * 请求地址：	/idp/oauth2/revokeToken
     * @param accessToken
     * @throws Exception
     */
    @Override
    public void logoutByAccessToken(String accessToken) throws Exception {
        // Revokes the token at the IDP. Any errcode in the reply is raised as an Exception;
        // otherwise nothing is returned.
        String result=  HttpRequest.get(serverUrl+"idp/oauth2/revokeToken?access_token="+accessToken).execute().body();
        JSONObject responseJSON=JSONObject.parseObject(result);
        if(responseJSON.containsKey("errcode")){
            String msg="退出登录失败！"+responseJSON.getString("errcode")+":"+responseJSON.getString("msg");
            throw new Exception(msg);
        }
    }
}
