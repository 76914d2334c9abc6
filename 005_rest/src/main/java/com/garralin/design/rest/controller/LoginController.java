/*
 * Handles sign-in: a logo lookup, image and text captchas, direct username/password login for web
 * and app clients, logout, and a single sign-on flow. The text captcha is stored by commonService
 * under a random UUID, and web and SSO login both fetch a stored value by a uid parameter and
 * validate it before checking credentials. The SSO flow checks the app and redirect address
 * through ssoAppService. It keeps the login in a ticket read and written by sessionManager, and
 * gives the caller a one-time code from codeManager appended to redirectUri. JSON endpoints carry
 * @ResponseBody, while the two bare login mappings return view names or redirects.
 */
package com.garralin.design.rest.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.base.exception.ServiceException;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysLogo;
import com.garralin.design.biz.service.ICommonService;
import com.garralin.design.biz.service.ILoginService;
import com.garralin.design.biz.service.ISsoAppService;
import com.garralin.design.biz.service.ISsoUserService;
import com.garralin.design.biz.service.ISysLogoService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.sso.server.config.PropertyConfig;
import com.garralin.sso.server.session.CodeManager;
import com.garralin.sso.server.session.SessionManager;
import com.google.code.kaptcha.impl.DefaultKaptcha;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.UUID;

import javax.annotation.Resource;
import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 系统登录controller
 */
@Api(tags = "用户登陆")
@Controller
@RequestMapping("/login")
public class LoginController {

    @Autowired
    private DefaultKaptcha defaultKaptcha;

    @Autowired
    private ILoginService loginService;

    @Autowired
    private ISysLogoService sysLogoService;

    /**
     * Supplies the run mode read at SSO login and the view name of the login page returned by
     * goLoginPath.
     */
    @Autowired
    PropertyConfig propertyConfig;

    /**
     * Creates the one-time codes that generateCodeAndRedirect appends to the caller's redirect
     * address.
     */
    @Resource
    private CodeManager codeManager;

    /**
     * Reads the login ticket from the request and stores a logged-in user, returning the ticket
     * that codes are generated from.
     */
    @Resource
    private SessionManager sessionManager;

    @Resource
    private ISsoAppService ssoAppService;

    @Resource
    private ISsoUserService ssoUserService;

    @Resource
    private ICommonService commonService;

    /**
     * 查询系统logo
     *
     * @return
     */
    @ApiOperation("查询系统logo")
    @RequestMapping(value = "/findLogo", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase findLogo(HttpServletRequest request, @RequestParam(value = "filterParam", required = true) String filterParam) {
        ResponseDataBase response = new ResponseDataBase();
        try {
            // The entity is returned as found under "data"; lookup failures become an error body
            // rather than an HTTP error.
            SysLogo logo = sysLogoService.findByFilterParam(filterParam);
            response.put("data", logo);
            return response;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * 获得图片格式的验证码
     * @param req
     * @param resp
     * @throws ServletException
     * @throws IOException
     */
    @ApiOperation(value = "图片格式验证码")
    @GetMapping("/captchaPNG.action")
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        try {
            //获取前端url传递进来的图片宽和高
            String w = req.getParameter("w");
            String h = req.getParameter("h");
            //获取验证码图片
            BufferedImage buffImg = commonService.createImageCaptcha(w, h, req, resp);
            //在页面上显示验证码图片
            ServletOutputStream out = resp.getOutputStream();
            // The image is written straight into the servlet output stream as PNG, so this handler
            // returns no view or JSON body.
            ImageIO.write(buffImg, "png", out);
            out.close();
        } catch (Exception ex) {
            // Errors are only printed; the client gets whatever was already written, with no error
            // body.
            ex.printStackTrace();
        }
    }

    /**
     * 文本格式验证码
     * @param req
     * @param resp
     * @return
     */
    @ApiOperation(value = "文本格式验证码")
    @GetMapping(value = "/captchaText.action", produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase captchaText(HttpServletRequest req, HttpServletResponse resp) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Unlike the PNG endpoint, the captcha text itself is returned to the caller, paired with
        // the uid that the login endpoints need.
        String capText = defaultKaptcha.createText();
        //利用uuid生成一个唯一标识作为key存储验证码
        UUID uid = UUID.randomUUID();
        String uuid = uid.toString();
        // Each call stores its text under a fresh random UUID, so concurrent users get separate
        // entries; the client must send this uid back with the typed code.
        commonService.storeCaptcha(uuid, capText);
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uuid);
        map.put("text", capText);
        responseDataBase.put("data", map);
        return responseDataBase;
    }

    /**
     * 登录接口入口
     *
     * @param request
     * @param username 用户名
     * @param password 密码
     * @param code 验证码
     * @param uid 验证码的uid
     * @return
     */
    @ApiOperation("登陆验证接口")
    @OpLog(name = "系统登录", opType = OpLog.OpType.login)
    @RequestMapping(value = "/rest/login", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase restLogin(HttpServletRequest request, @RequestParam("username") String username,
                                      @RequestParam("password") String password,
                                      @RequestParam("code") String code,
                                      @RequestParam("uid") String uid){
        ResponseDataBase response = new ResponseDataBase();
        try {
            // The captcha saved under uid is looked up and compared with the typed code before
            // credentials are checked, so a wrong or expired captcha returns an error without
            // reaching the login service.
            String captcha = commonService.queryCaptcha(uid);
            if (! commonService.validateCaptcha(code, captcha)) {
                return ResponseDataBase.error("验证码已过期或有误，请重新试试!");
            }
            // Both the stored captcha and the typed code are passed on with the credentials, and
            // the service's response is returned as is.
            response = loginService.checkLogin(username, password, captcha, code, request);
            return response;
        } catch (Exception ex) {
            // Unlike most handlers here, failures are rethrown as ServiceException with the
            // original message instead of being turned into an error body.
            throw new ServiceException(ex.getMessage());
        }
    }

    /**
     * App用户登录接口
     *
     * @param request
     * @param username 用户名
     * @param password 密码
     * @return
     */
    @ApiOperation("App端用户登录")
    @OpLog(name = "App端用户登录", opType = OpLog.OpType.login)
    @RequestMapping(value = "/rest/app/login", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase restAppLogin(HttpServletRequest request, @RequestParam("username") String username,
                                         @RequestParam("password") String password){
        ResponseDataBase response = new ResponseDataBase();
        try {
            // App login has no captcha step and calls the two-credential overload of checkLogin.
            response = loginService.checkLogin(username, password, request);
            return response;
        } catch (Exception ex) {
            throw new ServiceException(ex.getMessage());
        }
    }


    /**
     * 单点登陆判断，带有code时返回accesstoken，否则返回成功结果
     *
     * @param request
     * @return
     */
    @RequestMapping(value = "/islogin", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    @ApiIgnore
    public Result islogin(HttpServletRequest request, HttpServletResponse response) {
        try {
            String code = request.getParameter("code");
            // Without a code the request falls through to a plain success result; with one, the
            // service exchanges it for an access token, and any exception becomes an error Result.
            if (code != null) {
                return loginService.getAccessTokenByCode(code, request);
            }

        } catch (Exception ex) {
            return Result.createError(ex.getMessage());
        }
        return Result.createSuccess();
    }

    /**
     * 单点登陆跳转登陆页入口
     *
     * @param redirectUri 重定向地址
     * @return
     */
    @ApiOperation("跳转到单点登录页面")
    @RequestMapping(value = "/redirectlogin", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase redirectlogin(String redirectUri) {
        ResponseDataBase responseData = new ResponseDataBase();
        try {
            // The service builds the SSO login URL from redirectUri; it is returned under
            // "loginUrl" so the client performs the navigation itself.
            String url = loginService.redirectToSsoLogin(redirectUri);
            responseData.put("loginUrl", url);
            return responseData;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * 系统登出
     *
     * @param request
     * @return
     */
    @ApiOperation("退出登录")
    @OpLog(name = "退出登录", opType = OpLog.OpType.loginout)
    @RequestMapping(value = "/rest/logout", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase logout(HttpServletRequest request) {
        // The token comes from CommonLoginUserUtil, not from a request parameter; null or empty
        // stops here with an error, otherwise the service's response is returned without a try
        // block.
        String token = CommonLoginUserUtil.getToken();
        if (StrUtil.isEmpty(token)){
            return ResponseDataBase.error("token为空");
        }

        return loginService.restLogout(request,token);

    }

    /**
     * 单点退出
     *
     * @param request
     * @return
     */
    @ApiOperation("单点退出")
    @OpLog(name = "单点登录退出", opType = OpLog.OpType.loginout)
    @RequestMapping(value = "/ssoLogout", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public ResponseDataBase ssoLogout(HttpServletRequest request, String redirectUri) {
        ResponseDataBase responseData = new ResponseDataBase();
        try {
            // The SSO logout URL is returned under "logoutUrl" for the client to follow.
            String url = loginService.getSsoLogoutUrl(redirectUri, request);
            responseData.put("logoutUrl", url);
            return responseData;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * 单点登陆跳转默认登陆界面接口
     *
     * @param redirectUri 重定向地址
     * @param appId 应用ID
     * @param request
     * @return
     */
    @RequestMapping(method = RequestMethod.GET)
    @ApiIgnore
    public String login(@RequestParam(value = "redirectUri", required = true) String redirectUri,
                        @RequestParam(value = "appId", required = true) String appId,
                        HttpServletRequest request) throws UnsupportedEncodingException{
        // Both checks run before any session lookup: an unknown appId, or a redirectUri not
        // allowed for this server name, shows the login page with an error instead of redirecting.
        if (!ssoAppService.exists(appId) || !ssoAppService.allowsRedirect(redirectUri, request.getServerName())) {
            request.setAttribute("errorMessage", "非法应用");
            return goLoginPath(redirectUri, appId, request);
        }
        // An existing ticket means the user is already signed in, so a code is issued and the
        // browser redirected without showing the form; otherwise the form is shown with an empty
        // error message.
        String tgt = sessionManager.getTgt(request);
        if (StringUtils.isEmpty(tgt)) {
            request.setAttribute("errorMessage", "");
            return goLoginPath(redirectUri, appId, request);
        } else {
            return generateCodeAndRedirect(redirectUri, tgt);
        }
    }

    /**
     * 单点登陆登陆验证
     *
     * @param redirectUri 重定向地址
     * @param appId 应用ID
     * @param username 用户名
     * @param password 密码
     * @param vertifycode 验证码
     * @param uid 验证码的uid
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(method = RequestMethod.POST)
    @OpLog(name = "SSO登录", opType = OpLog.OpType.login)
    @ApiIgnore
    public String login(@RequestParam(value = "redirectUri", required = true) String redirectUri,
                        @RequestParam(value = "appId", required = true) String appId,
                        @RequestParam String username,
                        @RequestParam String password,
                        @RequestParam String vertifycode,
                        @RequestParam String uid,
                        HttpServletRequest request,
                        HttpServletResponse response) throws Exception {
        // Checks run in a fixed order: captcha, then app and redirect rules, then credentials, and
        // each failure returns the login page with its own message and the same redirectUri and
        // appId.
        String captcha = commonService.queryCaptcha(uid);
        boolean canIgnore =  propertyConfig.getRunMode().indexOf("dev") > -1;
        if (! commonService.validateCaptcha(vertifycode, captcha)) {
            request.setAttribute("errorMessage", "验证码已过期或有误，请重新试试!");
            return goLoginPath(redirectUri, appId, request);
        }
        //添加对应用权限验证
        if (!ssoAppService.exists(appId) || !ssoAppService.allowsRedirect(redirectUri, request.getServerName())) {
            request.setAttribute("errorMessage", "非法应用");
            return goLoginPath(redirectUri, appId, request);
        }
        // Only after those checks are the credentials sent to ssoUserService; a failure message
        // from it is shown on the login page as is.
        Result<SsoUser> result = ssoUserService.login(username, password, request);
        if (!result.isSuccess()) {
            request.setAttribute("errorMessage", result.getMessage());
            return goLoginPath(redirectUri, appId, request);
        }
        // setUser records the user and returns the new ticket, which then backs the one-time code.
        String tgt = sessionManager.setUser(result.getData(), request, response);
        return generateCodeAndRedirect(redirectUri, tgt);
    }

    /**
     * 返回登陆路径
     *
     * @param redirectUri 重定向地址
     * @param appId 应用ID
     * @param request
     * @return
     */
    private String goLoginPath(String redirectUri, String appId, HttpServletRequest request) {
        // These attributes let the login view resubmit the same redirectUri and appId; the
        // returned string is used by Spring MVC as a view name.
        request.setAttribute("redirectUri", redirectUri);
        request.setAttribute("appId", appId);
        //返回登陆页面
        return propertyConfig.getLoginPath();
    }

    /**
     * 生成code,跳转至接入方
     *
     * @param redirectUri 重定向地址
     * @param tgt
     * @return
     */
    private String generateCodeAndRedirect(String redirectUri, String tgt)
            throws UnsupportedEncodingException {
        // A code tied to the ticket and redirect address is created first; the "redirect:" prefix
        // makes Spring MVC send an HTTP redirect rather than render a view.
        String code = codeManager.generate(tgt, true, redirectUri);
        return "redirect:" + authRedirectUri(redirectUri, code);
    }

    /**
     * 授权地址 拼接code
     *
     * @param redirectUri 重定向地址
     * @param code
     * @return
     */
    private String authRedirectUri(String redirectUri, String code)
            throws UnsupportedEncodingException {
        StringBuilder sbf = new StringBuilder(redirectUri);
        if (redirectUri.indexOf("?") > -1) {
            sbf.append("&");
        } else {
            sbf.append("?");
        }
        sbf.append("code").append("=").append(code);
        // The assembled address is then URL-decoded as UTF-8, turning any percent-encoding in
        // redirectUri or the code into literal characters; the "?" test above ran on the text
        // before decoding.
        return URLDecoder.decode(sbf.toString(), "utf-8");
    }

}
