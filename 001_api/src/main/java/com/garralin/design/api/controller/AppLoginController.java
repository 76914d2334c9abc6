/*
 * Exposes a one-click login endpoint. processId, token and an optional authCode are handed to
 * IAppLoginService, and its ResponseDataBase is returned unchanged as the JSON body.
 */
package com.garralin.design.api.controller;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.service.login.IAppLoginService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "APP用户登陆")
@Controller
@RequestMapping("/appLogin")
public class AppLoginController {

    @Autowired
    private IAppLoginService appLoginService;

    /**
     * 一键登陆
     */
    @ApiOperation("一键登录")
    @OpLog(name = "一键登录", opType = OpLog.OpType.login)
    @RequestMapping(value = "/onelogin", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase restLogin(
            HttpServletRequest request,
            @RequestParam(value = "processId") String processId,
            @RequestParam(value = "token") String token,
            @RequestParam(value = "authCode", required = false) String authCode) throws Exception {

        ResponseDataBase response = new ResponseDataBase();
        // The empty response built above is replaced by the service's result, so any status or
        // token data comes entirely from LoginAppByOneLogin.
        response = appLoginService.LoginAppByOneLogin(request, processId, token, authCode);
        return response;
    }

}
