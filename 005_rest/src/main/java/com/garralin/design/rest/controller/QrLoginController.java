/*
 * Serves a QR-code login in three calls joined by one key: a client asks for a new code, a client
 * holding a login token confirms that code's key, and the first client checks the key to learn
 * whether the login was confirmed. Whatever is stored for each key is kept by the QR login
 * service, not by this controller. Every endpoint wraps its answer in a ResponseDataBase and puts
 * service results under "data".
 */
package com.garralin.design.rest.controller;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.annotation.OpLog.OpType;
import com.garralin.design.biz.service.IQrLoginService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "二维码扫码登录")
@RestController
@RequestMapping("/qrlogin")
public class QrLoginController {

    @Autowired
    private IQrLoginService qrLoginService;

    @ApiOperation(value = "生成登录二维码")
    @RequestMapping(value = "/_getdata", method = RequestMethod.GET)
    public ResponseDataBase _getdata(HttpServletRequest request,
                                     HttpServletResponse response) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // A failure here is only printed as a stack trace, and the response goes back without a
        // "data" entry.
        try {
            responseDataBase.put("data", this.qrLoginService.generateQrCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseDataBase;
    }

    @ApiOperation(value = "检查扫码后手机端是否登录授权")
    @OpLog(name = "检查扫码后手机端是否登录授权", opType = OpType.login)
    @ApiImplicitParam(name = "key", value = "登录二维码对应的key", required = true, dataType = "String")
    @RequestMapping(value = "/_check", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase _check(String key) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Any exception from the lookup is turned into an error response that carries the
            // exception's message.
            responseDataBase.put("data", this.qrLoginService.getLoginInfo(key));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "手机端确认登录")
    @OpLog(name = "手机端确认登录", opType = OpType.login)
    @ApiImplicitParams({@ApiImplicitParam(name = "token", value = "登录过的用户token", required = true, dataType = "String"),
            @ApiImplicitParam(name = "key", value = "登录二维码对应的key", required = true, dataType = "String")})
    @RequestMapping(value = "/_autologin", method = {RequestMethod.GET,
            RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase _autologin(String token, String key) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The service takes the key first and the token second, the reverse of this endpoint's
        // parameter order. A false result is reported as an expired mobile login, and a true
        // result returns an empty success body.
        if (!this.qrLoginService.autoLogin(key, token)) {
            return ResponseDataBase.error("移动端登录失效!");
        }
        return responseDataBase;
    }
}
