/*
 * SSO user service, active only when the property sso.setting.login-type equals 1, that logs a
 * user in by posting the credentials to a configured remote endpoint and turning the returned user
 * JSON into an SsoUser. The two-argument login delegates to the request-taking one with a null
 * request and turns I/O or URI failures into an error Result carrying the exception message.
 */
package com.garralin.design.biz.service.impl;

import com.alibaba.fastjson.JSON;
import com.garralin.design.biz.service.ISsoUserService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.DefaultHttpClient;
import com.garralin.sso.server.config.ApiConfig;
import com.garralin.sso.server.dto.AntuUser;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service
@ConditionalOnProperty(name = "sso.setting.login-type",havingValue = "1")
public class AnTuUserServiceImpl implements ISsoUserService {
    @Autowired
    private ApiConfig apiConfig;

    @Override
    public Result<SsoUser> login(String username, String password)  {
        try {
            return login(username, password, null);
        } catch (IOException | URISyntaxException e) {
            return Result.createError(e.getMessage());
        }
    }

    @Override
    public Result<SsoUser> login(String username, String password, HttpServletRequest req) throws IOException, URISyntaxException {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        String url = apiConfig.getAntuURL();
        // Parameters form one comma-joined string: interface name and method name from ApiConfig,
        // then username and password as two repeated args[] entries, in that order.
        String params = "interfaceName="+apiConfig.getInterFacename()+",methodName="+apiConfig.getUserlogin()+",args[]="+username+",args[]="+password;
        Map<String, Object> map = httpClient.fetchs(url,params, "POST",0);
        Integer status =Integer.valueOf(map.get("status").toString());
        // Only status -1 counts as failure; any other status falls through to parsing the result
        // as a user.
        if(status==-1){
            return Result.createError("用户不存在");
        }
        SsoUser  result =getUserInfo(map.get("result")) ;
        return  Result.createSuccess(result);
    }
    /**
     * Parses the result object's string form as JSON into AntuUser, then copies same-named
     * properties onto a new SsoUser; fields without a same-named counterpart stay unset.
     */
    private SsoUser getUserInfo(Object result){
        SsoUser unifiedUser = new SsoUser();
        AntuUser antuUser = JSON.parseObject(result.toString(), AntuUser.class);
        BeanUtils.copyProperties(antuUser,unifiedUser);
        return unifiedUser;

    }
}
