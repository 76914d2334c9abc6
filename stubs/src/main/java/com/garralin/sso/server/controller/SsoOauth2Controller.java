// Stand-in for the outside SSO library (com.garralin.sso): the SSO server's token endpoints that Oauth2Utils calls.
package com.garralin.sso.server.controller;

import com.garralin.sso.client.enums.GrantTypeEnum;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.CodeManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Issues, answers and revokes tokens with the stores of this stand-in. Users and applications are
 * checked by the program's own beans, found at run time: the user check is the bean "userService"
 * (else any ISsoUserService bean), login(String username, String password, HttpServletRequest)
 * returning Result&lt;SsoUser&gt;; the application check is an ISsoAppService bean (the newer
 * login.ISsoAppService, else the older one), validate(String appId, String appSecret) returning
 * Result&lt;Void&gt;. Every answer is a Result; failures have code 9999.
 */
@RestController
@RequestMapping("/oauth2")
public class SsoOauth2Controller {

    private static final String USER_SERVICE_BEAN = "userService";
    private static final String USER_SERVICE_TYPE = "com.garralin.design.biz.service.ISsoUserService";
    private static final String[] APP_SERVICE_TYPES = {
            "com.garralin.design.biz.service.login.ISsoAppService",
            "com.garralin.design.biz.service.ISsoAppService"};

    private final ApplicationContext context;
    private final TicketGrantingTicketManager ticketGrantingTicketManager;
    private final CodeManager codeManager;
    private final AccessTokenManager accessTokenManager;
    private final RefreshTokenManager refreshTokenManager;

    public SsoOauth2Controller(ApplicationContext context, TicketGrantingTicketManager ticketGrantingTicketManager,
                               CodeManager codeManager, AccessTokenManager accessTokenManager,
                               RefreshTokenManager refreshTokenManager) {
        this.context = context;
        this.ticketGrantingTicketManager = ticketGrantingTicketManager;
        this.codeManager = codeManager;
        this.accessTokenManager = accessTokenManager;
        this.refreshTokenManager = refreshTokenManager;
    }

    /**
     * Password grant (username, password; tel is accepted, the user check takes none) or
     * authorization code grant (code).
     */
    @PostMapping("/token")
    public Result<RpcAccessToken> token(@RequestParam(value = "grantType", required = false) String grantType,
                                        @RequestParam(value = "appId", required = false) String appId,
                                        @RequestParam(value = "appSecret", required = false) String appSecret,
                                        @RequestParam(value = "username", required = false) String username,
                                        @RequestParam(value = "password", required = false) String password,
                                        @RequestParam(value = "code", required = false) String code,
                                        HttpServletRequest request) {
        try {
            Result<?> appResult = call(appService(), "validate", new Class<?>[]{String.class, String.class}, appId, appSecret);
            if (!appResult.isSuccess()) {
                return Result.createError(appResult.getMessage());
            }
            if (GrantTypeEnum.PASSWORD.getValue().equals(grantType)) {
                if (!StringUtils.hasText(username) || !StringUtils.hasText(password)) {
                    return Result.createError("username和password不能为空");
                }
                Result<?> loginResult = call(userService(), "login",
                        new Class<?>[]{String.class, String.class, HttpServletRequest.class}, username, password, request);
                if (loginResult.getCode() == Result.NEED_RESET_PASSWORD_CODE) {
                    return Result.createNeedResetPassword(loginResult.getMessage());
                }
                if (!loginResult.isSuccess() || !(loginResult.getData() instanceof SsoUser)) {
                    return Result.createError(loginResult.getMessage());
                }
                SsoUser user = (SsoUser) loginResult.getData();
                String tgt = ticketGrantingTicketManager.generate(user);
                return issue(new CodeContent(tgt, false, null), user, appId);
            }
            if (GrantTypeEnum.AUTHORIZATION_CODE.getValue().equals(grantType)) {
                CodeContent codeContent = codeManager.getAndRemove(code);
                if (codeContent == null) {
                    return Result.createError("code有误或已过期");
                }
                SsoUser user = ticketGrantingTicketManager.getAndRefresh(codeContent.getTgt());
                if (user == null) {
                    return Result.createError("服务端session已过期");
                }
                return issue(codeContent, user, appId);
            }
            return Result.createError("授权方式不支持");
        } catch (RuntimeException e) {
            return Result.createError(e.getMessage());
        }
    }

    @PostMapping("/query")
    public Result<RpcAccessToken> query(@RequestParam(value = "accessToken", required = false) String accessToken) {
        try {
            AccessTokenContent content = accessTokenManager.get(accessToken);
            if (content == null) {
                return Result.createError("token有误或已过期");
            }
            return Result.createSuccess(new RpcAccessToken(accessToken, accessTokenManager.getExpiresIn(),
                    content.getRefreshToken(), content.getUser()));
        } catch (RuntimeException e) {
            return Result.createError(e.getMessage());
        }
    }

    /** Ends the token's ticket and every token issued under it. */
    @PostMapping("/revoke")
    public Result<RpcAccessToken> revoke(@RequestParam(value = "accessToken", required = false) String accessToken) {
        try {
            AccessTokenContent content = accessTokenManager.get(accessToken);
            if (content == null) {
                return Result.createError("token有误或已过期");
            }
            String tgt = content.getCodeContent() == null ? null : content.getCodeContent().getTgt();
            if (tgt != null) {
                ticketGrantingTicketManager.remove(tgt);
                accessTokenManager.remove(tgt);
            }
            accessTokenManager.removeToken(accessToken);
            return Result.createSuccess();
        } catch (RuntimeException e) {
            return Result.createError(e.getMessage());
        }
    }

    private Result<RpcAccessToken> issue(CodeContent codeContent, SsoUser user, String appId) {
        AccessTokenContent content = new AccessTokenContent(codeContent, user, appId, null);
        String accessToken = accessTokenManager.generate(content);
        String refreshToken = refreshTokenManager.generate(content, accessToken);
        content.setRefreshToken(refreshToken);
        accessTokenManager.create(accessToken, content);
        return Result.createSuccess(new RpcAccessToken(accessToken, accessTokenManager.getExpiresIn(), refreshToken, user));
    }

    private Object userService() {
        return context.containsBean(USER_SERVICE_BEAN) ? context.getBean(USER_SERVICE_BEAN) : beanOf(USER_SERVICE_TYPE);
    }

    private Object appService() {
        for (String type : APP_SERVICE_TYPES) {
            Object bean = beanOf(type);
            if (bean != null) {
                return bean;
            }
        }
        return null;
    }

    private Object beanOf(String typeName) {
        if (!ClassUtils.isPresent(typeName, context.getClassLoader())) {
            return null;
        }
        Class<?> type = ClassUtils.resolveClassName(typeName, context.getClassLoader());
        return context.getBeanProvider(type).orderedStream().findFirst().orElse(null);
    }

    /** Calls a method of a program bean that answers a Result; any failure becomes an error Result. */
    private static Result<?> call(Object bean, String method, Class<?>[] types, Object... args) {
        if (bean == null) {
            return Result.createError("未找到" + method + "服务");
        }
        try {
            Object result = bean.getClass().getMethod(method, types).invoke(bean, args);
            return result instanceof Result ? (Result<?>) result : Result.createError(method + "无结果");
        } catch (InvocationTargetException e) {
            return Result.createError(e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
        } catch (ReflectiveOperationException e) {
            return Result.createError(e.getMessage());
        }
    }
}
