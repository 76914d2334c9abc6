/*
 * Exposes a single /calogin/rest/calogin endpoint, reachable by GET or POST, that checks a CA
 * certificate login. It passes the submitted certificate and oauth name to ICaLoginService and
 * returns that service's response, with the call tagged as a login through @OpLog.
 */
package com.garralin.design.api.controller;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.service.login.ICaLoginService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = {"北京Ca证书登录"})
@RestController
@RequestMapping(value = "/calogin")
public class CaLoginController {

    @Autowired
    ICaLoginService caLoginService;

    /**Ca登录验证接口*/
    @ApiOperation(value = "Ca登陆验证接口")
    @OpLog(name = "ca登录", opType = OpLog.OpType.login)
    @RequestMapping(value = "/rest/calogin", method = {RequestMethod.GET, RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public ResponseDataBase restLogin(HttpServletRequest request, @RequestParam("usercert") String UserCert, @RequestParam("oauthname") String oauthName){
        ResponseDataBase response = new ResponseDataBase();
        // Both parameters are required, so Spring rejects a request missing either before this
        // call; the empty response built above is replaced by the service's result.
        response = caLoginService.checkLogin(UserCert, oauthName);
        return response;
    }

}
