/*
 * Bridges an external OAuth2 sign-on into this system's SSO token store. login checks the redirect
 * target. It then either sends the browser to the authorization server, keeping the target in the
 * session under a random state value, or, if the session already holds user info, sends it
 * straight back with a token. loginProcessing finishes the code exchange, ensures a local user
 * exists, registers the external access token locally and redirects to the stored target, so it
 * needs the session that called login. notifyLogout invalidates every registered session holding a
 * given token.
 */
package com.garralin.design.gtdcbiz.controller;

import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.service.login.ISsoAppService;
import com.garralin.design.biz.service.sys.ISysUserService;
import com.garralin.design.gtdcbiz.config.GacHttpSessionListener;
import com.garralin.design.gtdcbiz.service.GtdcUserSyncServiceImpl;
import com.garralin.landteam.gac.oauth2.mini.GacOauth2Tool;
import com.garralin.landteam.gac.oauth2.mini.client.support.AuthorizationCodeClientRegistration;
import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2UserInfo;
import com.garralin.landteam.platform.ucs.UcsRes3UserSdk;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.Oauth2Utils;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;
import com.gw.base.Gw;
import com.gw.base.util.GutilObject;

import io.swagger.annotations.Api;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.server.ResponseStatusException;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags = "国土调查云单点登入")
@Controller
@RequestMapping("/gtySSO")
public class GtyLoginController{
    private static final Logger log = LoggerFactory.getLogger(GtyLoginController.class);

    @Autowired
    private AccessTokenManager accessTokenManager;

    @Autowired
    private RefreshTokenManager refreshTokenManager;

    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;

    @Autowired
    private ISysUserService sysUserService;

    @Autowired
    private SysRegionMapper sysRegionMapper;

    @Autowired
    private ProjectConfig projectConfig;

    @Autowired
    private GtdcUserSyncServiceImpl gtdcUserSyncService;

    @Autowired
    private ISsoAppService ssoAppService;

    @ApiIgnore
    @GetMapping("/login")
    public String login(HttpServletRequest request,
                        String redirect_url) throws Exception {
        // URLDecoder.decode throws NullPointerException if redirect_url is absent. The value is
        // decoded here, again when read back in loginProcessing, and once more in authRedirectUri.
        redirect_url= URLDecoder.decode(redirect_url, "UTF-8");
        // A target rejected for this server name ends the request with HTTP 400.
        if (!ssoAppService.allowsRedirect(redirect_url, request.getServerName())) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "非法回调地址");
        }
        HttpSession session = request.getSession(true);
        Object user = session.getAttribute(GacOauth2UserInfo.class.getSimpleName());
        if (user == null) {
            AuthorizationCodeClientRegistration sso= GacOauth2Tool.getGasAuthorizationCodeClientRegistration();
            // The UUID is both the OAuth2 state and the session attribute name that holds the
            // target, and loginProcessing looks it up by the returned state.
            String state = UUID.randomUUID().toString();
            URI uri = sso.getAuthorizationRequestURIWithState(state);
            session.setAttribute(state, redirect_url);
            redirect_url = uri.toString();
        } else {
            GacOauth2UserInfo userInfo = (GacOauth2UserInfo) user;
            // Already signed in: skip authorization and return to the target with the stored
            // access token.
            redirect_url = authRedirectUri(redirect_url, userInfo.getAccessToken());
        }
        // The regex masks the token value, for example "a?x=1&token=abc&y=2" is logged as
        // "a?x=1&token=***&y=2".
        log.error("回调地址：redirect:"+redirect_url.replaceAll("token=[^&]*", "token=***"));
        return "redirect:" + redirect_url;
    }

    @ApiIgnore
    @GetMapping("/loginProcessing")
    public String loginProcessing(HttpServletRequest request,HttpServletResponse httpResponse,
                                  String code, String state) throws Exception {
        AuthorizationCodeClientRegistration sso = GacOauth2Tool
                .getGasAuthorizationCodeClientRegistration();
        HttpSession session = request.getSession(true);
        String sessionId = session.getId();
        // The code exchange is keyed by session id, and the next line reads user info back by the
        // same id.
        sso.authentication(sessionId, code, state);
        GacOauth2UserInfo userInfo = sso.getOAuth2UserInfo(sessionId);
        // This must come before the UCS SDK call below, whose header provider reads the user from
        // this attribute.
        session.setAttribute(GacOauth2UserInfo.class.getSimpleName(), userInfo);
        SsoUser ssoUser = new SsoUser();
        SysUser user = sysUserService.queryOne(userInfo.getUserId());
        // For a user unknown locally, sync by user name and query again. If the user is still
        // missing, user.getId() throws NullPointerException.
        if (user == null) {
            gtdcUserSyncService.syncUserInfoByUserName(userInfo.getUserName());
            user = sysUserService.queryOne(userInfo.getUserId());
        }
        List<SysRegion> regions = sysRegionMapper.queryUserRegions(user.getId());
        // Region lists are comma-joined, for example codes "110000" and "120000" become
        // "110000,120000". No regions gives "".
        String regionCode = regions.stream().map(i->i.getCode()).collect(Collectors.joining(","));
        String regionName = regions.stream().map(i->i.getName()).collect(Collectors.joining(","));
        // The result is discarded.
        UcsRes3UserSdk.getEpaUserSelectRes3UserService().getUserInfo();
        ssoUser.setId(user.getId());
        ssoUser.setUserid(user.getId());
        ssoUser.setUserName(user.getAname());
        ssoUser.setLoginName(user.getName());
        ssoUser.setRegionCode(regionCode);
        ssoUser.setRegionName(regionName);
        ssoUser.setToken(userInfo.getAccessToken());
        String tgt = ticketGrantingTicketManager.generate(ssoUser);
        CodeContent codeContent = new CodeContent(tgt, false, null);
        AccessTokenContent authDto = new AccessTokenContent(codeContent, ssoUser, projectConfig.getSsoAppId(), null);
        // If the state is not in this session, the value is null and the decode on the next line
        // throws NullPointerException.
        String redirect_url = (String) session.getAttribute(state);
        redirect_url=URLDecoder.decode(redirect_url, "UTF-8");
        redirect_url=authRedirectUri(redirect_url,userInfo.getAccessToken());
        //回调地址带的是国土调查云的令牌：以它作为本系统的访问令牌（被动登出时也按它注销）
        accessTokenManager.create(userInfo.getAccessToken(), authDto);
        // The returned RpcAccessToken is ignored. The call is made to attach a refresh token to
        // the stored entry.
        genereateRpcAccessToken(authDto, userInfo.getAccessToken());
        log.error("回调地址：redirect:"+redirect_url.replaceAll("token=[^&]*", "token=***"));
        return "redirect:" + redirect_url;
    }

    /**
     * 认证后重定向uri
     */
    private String authRedirectUri(String redirectUri, String code) throws UnsupportedEncodingException {
        StringBuilder sbf = new StringBuilder(redirectUri);
        if (redirectUri.indexOf("?") > -1) {
            sbf.append("&");
        } else {
            sbf.append("?");
        }
        sbf.append("token").append("=").append(code);
        // Decoding the whole string also turns any percent-escapes in the URL or token into plain
        // characters.
        return URLDecoder.decode(sbf.toString(), "utf-8");
    }

    /**
     * 生成令牌请求客户端的令牌
     */
    private RpcAccessToken genereateRpcAccessToken(AccessTokenContent accessTokenContent,String accessToken) {
        String newAccessToken = accessToken;
        // 缓存未过期，更新失效时间并使用
        // 最终重新生成新的token
        if (newAccessToken == null || !accessTokenManager.refresh(newAccessToken)) {
            newAccessToken = accessTokenManager.generate(accessTokenContent);
        }
        // 生成刷新令牌，并修改失效时间
        String refreshToken = refreshTokenManager.generate(accessTokenContent, newAccessToken);
        AccessTokenContent tokenContent = accessTokenManager.get(newAccessToken);
        tokenContent.setRefreshToken(refreshToken);
        // Re-creating the entry stores the content with its refresh token set.
        accessTokenManager.create(newAccessToken, tokenContent);
        return new RpcAccessToken(newAccessToken,
                accessTokenManager.getExpiresIn(), refreshToken, accessTokenContent.getUser());
    }

    @PostMapping("/notifyLogout")
    @ResponseBody
    public String notifyLogout(@RequestParam("access_token")  String access_token){
        Gw.log.info("收到了被动登出请求");
        // Walks every registered session, so each one holding the token is revoked and
        // invalidated, not just the first.
        GacHttpSessionListener.forEach((sessionId,session)->{
            try{
                Object gacOauth2UserObject = session.getAttribute(GacOauth2UserInfo.class.getSimpleName());
                if(gacOauth2UserObject!=null) {
                    GacOauth2UserInfo gacOauth2User = (GacOauth2UserInfo) gacOauth2UserObject;
                    if (GutilObject.equals(gacOauth2User.getAccessToken(), access_token)) {
                        // 匹配了
                        Gw.log.info("获取到有一个会话需要被注销，sessionId:{}",session.getId());
                        // The revoke call to the SSO server runs once per matching session.
                        Oauth2Utils.revokeAccessToken(projectConfig.getSsoServerUrl(), access_token);
                        session.removeAttribute(GacOauth2UserInfo.class.getSimpleName());
                        session.invalidate();
                    }
                }
            }catch(Exception e){
                Gw.log.error(e);
            }
        });
        // Replies "OK" whether or not any session matched.
        return "OK";
    }
}
