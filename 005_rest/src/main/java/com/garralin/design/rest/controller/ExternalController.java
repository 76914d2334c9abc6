/*
 * Serves the third-party user-system endpoints under /external. Lookup, captcha, login, token
 * login and user queries go to ExternalUserService, and logout goes to ILoginService. Error
 * handling differs by endpoint. The get and captcha handlers only print the stack trace. The
 * login, token-login and query handlers rethrow any failure as ServiceException carrying the
 * original message. Logout has no catch of its own.
 */
package com.garralin.design.rest.controller;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.base.exception.ServiceException;
import com.garralin.design.biz.dto.ExternalParamDTO;
import com.garralin.design.biz.service.ExternalUserService;
import com.garralin.design.biz.service.ILoginService;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "第三方用户体系接口")
@RestController
@RequestMapping(value = "/external")
public class ExternalController {

    @Resource
    private ExternalUserService externalUserService;
    @Resource
    private ILoginService loginService;

    @ApiOperation(value = "第三方用户体系 - 获取当前用户体系")
    @GetMapping("/get")
    public ResponseDataBase getExternal() throws Exception {
        ResponseDataBase response = new ResponseDataBase();
        try {
            // An exception here is only printed, so a failed lookup still returns the response,
            // just without a "data" entry.
            response.put("data", externalUserService.getExternal());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    @ApiOperation(value = "第三方用户体系 - 验证码图片")
    @GetMapping("/captchaImg")
    public void captchaImg(HttpServletRequest req, HttpServletResponse resp, ExternalParamDTO dto) throws Exception {
        try {
            // The service writes the image directly to the servlet response, which is why this
            // handler returns void. req is accepted but not used.
            externalUserService.captchaIMG(resp, dto);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @ApiOperation(value = "第三方用户体系 - 登陆验证接口")
    @RequestMapping(value = "/login", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase externalLogin(HttpServletRequest request, ExternalParamDTO dto) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            // The service builds the whole response, replacing the empty one created above.
            response = externalUserService.login(request, dto);
        } catch (Exception ex) {
            // Only the message is kept when wrapping; the original exception type and stack trace
            // are not passed on.
            throw new ServiceException(ex.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "第三方用户体系 - 单点登录")
    @RequestMapping(value = "/loginByToken", method = {RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase loginByToken(HttpServletRequest request, ExternalParamDTO dto) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            response = externalUserService.loginByToken(request, dto);
        } catch (Exception ex) {
            throw new ServiceException(ex.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "第三方用户体系 - 登出")
    @RequestMapping(value = "/logout", method = {RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase logout(HttpServletRequest request, ExternalParamDTO dto) {
        // The token is read from the request by CommonLoginUserUtil. The bound dto is not used
        // here.
        return loginService.restLogout(request, CommonLoginUserUtil.getToken(request));
    }

    @ApiOperation(value = "第三方用户体系 - 根据token获取信息")
    @RequestMapping(value = "/queryByToken", method = {RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryByToken(HttpServletRequest request, ExternalParamDTO dto) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            // The user found from the request and dto is returned under "data". Failures are
            // rethrown as ServiceException.
            response.put("data", externalUserService.queryUser(request, dto));
        } catch (Exception ex) {
            throw new ServiceException(ex.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "第三方用户体系 - 获取用户列表接口")
    @RequestMapping(value = "/queryUserList", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryUserList(HttpServletRequest request, ExternalParamDTO dto) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            // The user list found from the request and dto is returned under "data", with the same
            // rethrow-on-failure handling.
            response.put("data", externalUserService.queryUserAll(request, dto));
        } catch (Exception ex) {
            throw new ServiceException(ex.getMessage());
        }
        return response;
    }
}
