/*
 * Serves login for two kinds of clients. JSON endpoints marked @ResponseBody cover the logo
 * lookup, captcha, REST and app login, the online check, logout, SSO login and logout URLs and the
 * password-reset check, mostly passing through what the login services return. The two unannotated
 * /login handlers act as the single sign-on server and return view names. GET reuses an existing
 * ticket from SessionManager. POST authenticates through the unity login service and stores the
 * user to obtain a new ticket. Both first check the app id and redirect target, then either render
 * the configured login page through goLoginPath or get a one-time code from CodeManager and
 * redirect back with it appended.
 */
package com.garralin.design.api.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysLogo;
import com.garralin.design.biz.service.dev.IUnityLoginService;
import com.garralin.design.biz.service.login.ISsoAppService;
import com.garralin.design.biz.service.login.ISysLoginService;
import com.garralin.design.biz.service.sys.ISysLogoService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.sso.server.config.PropertyConfig;
import com.garralin.sso.server.session.CodeManager;
import com.garralin.sso.server.session.SessionManager;
import com.google.code.kaptcha.impl.DefaultKaptcha;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags = "用户登陆")
@Controller
@RequestMapping("/login")
public class LoginController {
    private static final Logger log = LoggerFactory.getLogger(LoginController.class);
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private DefaultKaptcha defaultKaptcha;
    @Autowired
    private ISysLoginService loginService;
    @Autowired
    private ISysLogoService sysLogoService;

    /**
     * Supplies the login view name that goLoginPath returns whenever the sign-on form must be
     * shown again.
     */
    @Autowired
    PropertyConfig propertyConfig;

    @Autowired
    private CodeManager codeManager;
    @Autowired
    private SessionManager sessionManager;
    @Autowired
    private ISsoAppService ssoAppService;

    @Autowired
    private IUnityLoginService ssoUserService;


    @ApiOperation("查询系统logo")
    @RequestMapping(value = "/findLogo", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase findLogo(HttpServletRequest request, @RequestParam(value = "filterParam", required = true) String filterParam) throws Exception {
        ResponseDataBase response = new ResponseDataBase();
        SysLogo logo = sysLogoService.findByFilterParam(filterParam);
        response.put("data", logo);
        return response;
    }

    @ApiOperation("图片格式验证码")
    @GetMapping(value = "/captchaPNG.action")
    protected void captchaPNG(HttpServletRequest req, HttpServletResponse resp, @RequestParam("uid") String uid) {
        ssoUserService.createCaptchaPng(req, resp, uid);
    }

    @ApiOperation("文本格式验证码")
    @GetMapping(value = "/captchaText.action", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase captchaText(HttpServletRequest req, HttpServletResponse resp) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        responseDataBase.put("data", ssoUserService.createCaptchaText(req));
        return responseDataBase;
    }

    @OpLog(name = "系统登录", opType = OpLog.OpType.login)
    @RequestMapping(value = "/rest/login", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ApiOperation("登陆验证接口")
    @ResponseBody
    public ResponseDataBase restLogin(HttpServletRequest request, @RequestParam("username") String username, @RequestParam("password") String password,
                                      @RequestParam("code") String code, @RequestParam("uid") String uid) {
        ResponseDataBase response = new ResponseDataBase();
        response = loginService.checkLogin(username, password, uid, code, request);
        return response;
    }

    @OpLog(name = "系统登录", opType = OpLog.OpType.login)
    @RequestMapping(value = "/rest/islogin", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ApiOperation("验证用户是否在线接口")
    @ResponseBody
    public ResponseDataBase userIsLogin(HttpServletRequest request, @RequestParam("username") String username, @RequestParam("password") String password) {
        ResponseDataBase response = new ResponseDataBase();
        response = loginService.validUserOnline(username, password);
        return response;
    }

    @OpLog(name = "App端用户登录", opType = OpLog.OpType.login)
    @RequestMapping(value = "/rest/app/login", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ApiOperation("App端用户登录")
    @ResponseBody
    public ResponseDataBase restAppLogin(HttpServletRequest request, @RequestParam("username") String username, @RequestParam("password") String password) {
        ResponseDataBase response = new ResponseDataBase();
        response = loginService.checkLogin(username, password, request);
        return response;
    }

    @RequestMapping(value = "/islogin", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiIgnore
    public Result islogin(HttpServletRequest request, HttpServletResponse response) {
        String code = request.getParameter("code");
        if (code != null) {
            return loginService.getAccessTokenByCode(code, request);
        }
        return Result.createSuccess();
    }

    @RequestMapping(value = "/redirectlogin", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ApiOperation("跳转到单点登录页面")
    @ResponseBody
    public ResponseDataBase redirectlogin(String redirectUri) {
        ResponseDataBase responseData = new ResponseDataBase();
        String url = loginService.redirectToSsoLogin(redirectUri);
        responseData.put("loginUrl", url);
        return responseData;
    }

    @OpLog(name = "退出登录", opType = OpLog.OpType.loginout)
    @RequestMapping(value = "/rest/logout", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ApiOperation("退出登录")
    @ResponseBody
    public ResponseDataBase logout(HttpServletRequest request) {
        String token = CommonLoginUserUtil.getToken();
        if (StrUtil.isEmpty(token)) {
            return ResponseDataBase.error("token为空");
        }
        if (ssoUserService.loginOut(request, token)) {
            return ResponseDataBase.ok();
        }
        return ResponseDataBase.error("退出失败");
    }

    @OpLog(name = "单点登录退出", opType = OpLog.OpType.loginout)
    @RequestMapping(value = "/ssoLogout", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ApiOperation("单点退出")
    @ResponseBody
    public ResponseDataBase ssoLogout(HttpServletRequest request, String redirectUri) {
        ResponseDataBase responseData = new ResponseDataBase();
        String url = loginService.getSsoLogoutUrl(redirectUri, request);
        responseData.put("logoutUrl", url);
        return responseData;
    }

    @OpLog(name = "验证是否需要重置密码", opType = OpLog.OpType.loginout)
    @RequestMapping(value = "/validSecure", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ApiOperation("验证是否需要重置密码")
    @ResponseBody
    public ResponseDataBase validSecure(HttpServletRequest request) {
        ResponseDataBase responseData = new ResponseDataBase();
        String token = CommonLoginUserUtil.getToken();
        boolean isNeedReset = loginService.checkIsResetPassword(token);
        if (isNeedReset) {
            responseData = ResponseDataBase.resetPassword("需要重置密码");
        }
        return responseData;
    }

    @RequestMapping(method = RequestMethod.GET)
    @ApiIgnore
    public String login(@RequestParam(value = "redirectUri", required = true) String redirectUri,
                        @RequestParam(value = "appId", required = true) String appId,
                        HttpServletRequest request) throws UnsupportedEncodingException {
        if (!ssoAppService.exists(appId) || !ssoAppService.allowsRedirect(redirectUri, request.getServerName())) {
            request.setAttribute("errorMessage", "非法应用");
            return goLoginPath(redirectUri, appId, request);
        }
        String tgt = sessionManager.getTgt(request);
        if (StringUtils.isEmpty(tgt)) {
            // Setting an empty errorMessage lets the form render with no error when the user
            // simply has no session yet.
            request.setAttribute("errorMessage", "");
            return goLoginPath(redirectUri, appId, request);
        }
        return generateCodeAndRedirect(redirectUri, tgt);
    }

    /**
     * 单点登录(支持手机号验证码方式登录)
     */
    @RequestMapping(method = RequestMethod.POST)
    @OpLog(name = "SSO登录", opType = OpLog.OpType.login)
    @ApiIgnore
    public String login(@RequestParam(value = "redirectUri", required = true) String redirectUri,
                        @RequestParam(value = "appId", required = true) String appId,
                        @RequestParam String username,
                        @RequestParam String password,
                        @RequestParam(value = "tel", required = false,defaultValue ="") String tel,
                        @RequestParam String vertifycode,
                        @RequestParam String uid,
                        HttpServletRequest request,
                        HttpServletResponse response
    ) throws Exception {
        if (!ssoAppService.exists(appId) || !ssoAppService.allowsRedirect(redirectUri, request.getServerName())) {
            request.setAttribute("errorMessage", "非法应用");
            return goLoginPath(redirectUri, appId, request);
        }
        Result<SsoUser> result = ssoUserService.login(username, password,tel,uid, vertifycode,request);
        if (!result.isSuccess()) {
            request.setAttribute("errorMessage", result.getMessage());
            return goLoginPath(redirectUri, appId, request);
        }
        // setUser records the authenticated user and returns the ticket, which then backs the
        // one-time code exactly as in the GET handler.
        String tgt = sessionManager.setUser(result.getData(), request, response);
        return generateCodeAndRedirect(redirectUri, tgt);
    }

    /**
     * Putting redirectUri and appId back on the request lets the rendered login page submit them
     * again with the credentials.
     */
    private String goLoginPath(String redirectUri, String appId, HttpServletRequest request) {
        request.setAttribute("redirectUri", redirectUri);
        request.setAttribute("appId", appId);
        return propertyConfig.getLoginPath();
    }

    private String generateCodeAndRedirect(String redirectUri, String tgt) throws UnsupportedEncodingException {
        // The code is bound to both the ticket and the redirect URI.
        String code = codeManager.generate(tgt, true, redirectUri);
        return "redirect:" + authRedirectUri(redirectUri, code);
    }

    /**
     * Appends the code as a query parameter, choosing the separator by whether the URI already has
     * a query: "/cb" with code "abc" gives "/cb?code=abc", while "/cb?x=1" gives
     * "/cb?x=1&code=abc".
     */
    private String authRedirectUri(String redirectUri, String code) throws UnsupportedEncodingException {
        StringBuilder sbf = new StringBuilder(redirectUri);
        if (redirectUri.indexOf("?") > -1) {
            sbf.append("&");
        } else {
            sbf.append("?");
        }
        sbf.append("code").append("=").append(code);
        // The whole URL is decoded as UTF-8, so percent escapes already in redirectUri are turned
        // back into characters and any '+' becomes a space.
        return URLDecoder.decode(sbf.toString(), "utf-8");
    }


}
