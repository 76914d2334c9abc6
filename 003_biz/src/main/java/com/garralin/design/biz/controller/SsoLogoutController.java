/*
 * Ends a single sign-on session and sends the caller back to a redirect address, in two forms: a
 * browser endpoint that answers with a Spring MVC redirect and a REST endpoint that answers with a
 * Result body. Both first invalidate the session through the session manager. Both then ask the
 * app service whether the redirect address is allowed for the request's server name, so the
 * session is ended even when the address is rejected.
 */
package com.garralin.design.biz.controller;

import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.annotation.OpLog.OpType;
import com.garralin.design.biz.service.login.ISsoAppService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.server.session.SessionManager;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.server.ResponseStatusException;

import springfox.documentation.annotations.ApiIgnore;

@CrossOrigin
@Controller
@RequestMapping("/logout")
@ApiIgnore
public class SsoLogoutController {

    @Resource private SessionManager sessionManager;
    @Resource private ISsoAppService ssoAppService;

    /**
     * 退出 后回到哪里
     */
    @RequestMapping(method = RequestMethod.GET)
    @ApiIgnore
    @OpLog(name = "单点登录界面退出登录", opType = OpType.loginout)
    public String logout(
            @RequestParam(value = "redirectUri", required = true) String redirectUri,
            HttpServletRequest request,
            HttpServletResponse response) {
        // Invalidation comes before the redirect check, so a rejected redirectUri still leaves the
        // caller logged out; the check only chooses between a redirect and a 400 error.
        sessionManager.invalidate(request, response);
        if (!ssoAppService.allowsRedirect(redirectUri, request.getServerName())) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "非法回调地址");
        }
        // The "redirect:" prefix makes Spring treat the string as a redirect rather than a view
        // name, so a redirectUri of /home sends the browser to /home.
        return "redirect:" + redirectUri;
    }

    @OpLog(name = "API 退出登录", opType = OpType.loginout)
    @RequestMapping(value = "/restLogout", method = {RequestMethod.POST, RequestMethod.GET})
    @ResponseBody
    public Result restLogout(
            @RequestParam(value = "redirectUri", required = true) String redirectUri,
            HttpServletRequest request,
            HttpServletResponse response) {
        // These headers let any origin read this response; they are set before invalidation so
        // they appear on both the success and the error Result.
        response.setHeader("Access-Control-Allow-Origin", "*");
        response.setHeader("Access-Control-Allow-Methods", "POST, GET, PUT, OPTIONS, DELETE");
        sessionManager.invalidate(request, response);
        if (!ssoAppService.allowsRedirect(redirectUri, request.getServerName())) {
            // Unlike logout, a rejected address is reported inside the response body rather than
            // as an HTTP error status, so callers must check the Result.
            return Result.createError("非法回调地址");
        }
        return Result.createSuccess("redirectUri", redirectUri);
    }
}
