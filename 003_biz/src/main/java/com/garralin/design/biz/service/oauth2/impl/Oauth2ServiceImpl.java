/*
 * Issues, refreshes, looks up and revokes access tokens on top of the SSO server's code, TGT,
 * access-token and refresh-token stores. A token request passes staged checks: grant-type
 * parameters, app id and secret, the credential itself (a one-time code or a login), then the
 * per-app user limit, and each failure becomes a RuntimeException. A successful login is tied to a
 * ticket-granting ticket (TGT), and the access token and refresh token are written together.
 * Several methods read the current servlet request or response from RequestContextHolder, so they
 * must run on a request thread.
 */
package com.garralin.design.biz.service.oauth2.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.design.biz.Exception.ResetPasswordException;
import com.garralin.design.biz.service.dev.IUnityLoginService;
import com.garralin.design.biz.service.dev.impl.LoginSysFactory;
import com.garralin.design.biz.service.login.ISsoAppService;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.SysUserLimitService;
import com.garralin.design.biz.util.GuestUtil;
import com.garralin.sso.client.enums.GrantTypeEnum;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CookieUtils;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.common.RefreshTokenContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.CodeManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class Oauth2ServiceImpl implements IOauth2Service {
	
   private static final Logger log = LoggerFactory.getLogger(Oauth2ServiceImpl.class);

   @Autowired
   private ISsoAppService ssoAppService;

   @Autowired
   private IUnityLoginService userService;

   @Autowired
   private LoginSysFactory loginSysFactory;

   @Autowired
   private CodeManager codeManager;

   @Autowired
   private AccessTokenManager accessTokenManager;

   @Autowired
   private RefreshTokenManager refreshTokenManager;

   @Autowired
   private TicketGrantingTicketManager ticketGrantingTicketManager;

   @Autowired
   private SysUserLimitService sysUserLimitService;
   
   /**
    * Single-user mode from property sso.setting.singeUser, default false; when true a new login
    * evicts the user's previous online token, and revoke clears the online mark.
    */
   @Value("${sso.setting.singeUser:false}")
	private Boolean singeUser;

   /**
    * 根据code或用户名密码获取AccessToken
    * @param grantType
    * @param appId
    * @param appSecret
    * @param code
    * @param username
    * @param password
    * @param tel
    * @param sessionId
    * @param catpcha
    * @return
    */
   public RpcAccessToken getAccessToken(String grantType, String appId, String appSecret, String code, String username,
			String password, String tel, String sessionId, String catpcha) {
      // Check order is parameters, then app credentials, then the credentials themselves, so an
      // unsupported grant type fails before the app is looked up.
      Result<Void> result = validateParam(grantType,code,username,password,sessionId,catpcha);
      if(!result.isSuccess()){
         throw new RuntimeException(result.getMessage());
      }
      Result<Void> appResult = ssoAppService.validate(appId, appSecret);
      if(!appResult.isSuccess()){
         throw new RuntimeException(appResult.getMessage());
      }

      Result<AccessTokenContent> accessTokenResult=validateAuth(grantType,code,username,password,tel,appId,sessionId,catpcha);

      //用户密码过期等需要用户重置密码才能继续登录校验
       if (accessTokenResult.getCode() == Result.NEED_RESET_PASSWORD_CODE) {
           // Checked before isSuccess, so a reset-password result always raises
           // ResetPasswordException, which callers can catch apart from other login failures.
           throw new ResetPasswordException(accessTokenResult.getMessage());
       } else if (!accessTokenResult.isSuccess()) {
           throw new RuntimeException(accessTokenResult.getMessage());
       }
       // getData is set here because validateParam let through only the three grant types that
       // validateAuth fills in.
       String userId = accessTokenResult.getData().getUser().getId();
       // 用户是否启用校验
       boolean isValid = sysUserLimitService.isValid(userId, appId);
       // The limit check runs only after the credentials were accepted, so a restricted user gets
       // this message rather than a credential error.
       if (!isValid) {
           throw new RuntimeException("该用户被限制访问，请联系管理员");
       }
       // Any token already mapped to this user id is dropped from the online map and its session
       // invalidated before the new token is issued.
       if(singeUser) {
       	// 判断当前用户是否在线 如在线删除旧登录信息
           String oldToken = accessTokenManager.getAccessTokenByUserId(userId);
           if (StrUtil.isNotBlank(oldToken)) {
           	// 移除旧登录信息
           	accessTokenManager.removeOnlineUser(userId);
           	// 离线旧登录
           	SessionUtils.invalidate(oldToken);
           }
       }

      return genereateRpcAccessToken(accessTokenResult.getData(),null);
   }

   /**
    * 根据refreshToken获取AccessToken并相应延长TGT超时时间
    * @param appId
    * @param refreshToken
    * @return
    */
   public RpcAccessToken refreshToken(String appId, String refreshToken) {
      // Guest refresh tokens are answered by GuestUtil before any app or store check, so appId is
      // not validated for them.
      if(GuestUtil.validateGuestToken(refreshToken)) {
         return GuestUtil.getGuestRpcAccessToken(refreshToken);
      }else {
         if(!ssoAppService.exists(appId)){
            throw new RuntimeException("非法应用");
         }
         RefreshTokenContent refreshTokenContent = refreshTokenManager.validate(refreshToken);
         if(refreshTokenContent==null){
            throw new RuntimeException("refreshToken有误或已过期");
         }
         AccessTokenContent accessTokenContent = refreshTokenContent.getAccessTokenContent();
         // A refresh token must be used by the app it was issued to; app B presenting app A's
         // token is rejected even though B exists.
         if(!appId.equals(accessTokenContent.getAppId())){
            throw new RuntimeException("非法应用");
         }

         // getAndRefresh reads the TGT's user and extends the TGT, so a successful refresh also
         // keeps the server-side session alive; null means the TGT is gone.
         SsoUser user = ticketGrantingTicketManager.getAndRefresh(accessTokenContent.getCodeContent().getTgt());
         if(user==null){
            throw new RuntimeException("服务端session已过期");
         }

         // Passing the old access token lets genereateRpcAccessToken keep the same token string
         // when accessTokenManager.refresh accepts it; a new refresh token is issued either way.
         return genereateRpcAccessToken(accessTokenContent,refreshTokenContent.getAccessToken());
      }
   }

   /**
    * 查询AccessToken
    * @param accessToken
    * @return
    */
   public RpcAccessToken queryAccessToken(String accessToken) {
      if(GuestUtil.validateGuestToken(accessToken)){
         return GuestUtil.getGuestRpcAccessToken(accessToken);
      }else{
         AccessTokenContent accessTokenContent = accessTokenManager.get(accessToken);
         if(accessTokenContent!=null){
            // getExpiresIn takes no token argument, so the reported lifetime is not computed from
            // this particular token.
            return new RpcAccessToken(accessToken, accessTokenManager.getExpiresIn(), accessTokenContent.getRefreshToken(), accessTokenContent.getUser());
         }
         throw new RuntimeException("token有误或已过期");
      }
   }

   /**
    * 撤销AccessToken
    * @param accessToken
    */
   public void revokeAccessToken(String accessToken) {
   	// currentRequestAttributes throws IllegalStateException outside a bound request; the response
   	// is needed to clear the TGC cookie.
   	ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
		HttpServletResponse response = servletRequestAttributes.getResponse();
      AccessTokenContent accessTokenContent = accessTokenManager.get(accessToken);
      if(accessTokenContent!=null){
         // Revoking one access token ends the whole SSO login: the TGT behind it is removed and
         // the TGC cookie at path / is cleared.
         String tgt = accessTokenContent.getCodeContent().getTgt();
         ticketGrantingTicketManager.remove(tgt);
         CookieUtils.removeCookie("TGC", "/", response);
         
         accessTokenManager.remove(tgt);
         accessTokenManager.removeToken(accessToken);
         
         if(singeUser) {
         	// 移除在线信息
         	accessTokenManager.removeOnlineUser(accessTokenContent.getUser().getId());
         }
      }else{
         throw new RuntimeException("token有误或已过期");
      }
   }

   @Override
   public String queryCurrentUserId(HttpServletRequest request) {
      SsoUser ssoUser = queryCurrentSsoUser(request);
      if (ssoUser != null) {
         return ssoUser.getId();
      }
      return null;
   }

   @Override
   public SsoUser queryCurrentSsoUser(HttpServletRequest request) {
      //1.优先从请求参数获取，其次从header获取
      String accessToken = request.getParameter("token");
      // Lookup order: query parameter token, then header access_token, then header access-token; a
      // blank source falls through to the next.
      if(StrUtil.isBlank(accessToken)){
    	  accessToken = request.getHeader("access_token");
      }
      if(StrUtil.isBlank(accessToken)){
    	  accessToken = request.getHeader("access-token");
      }

      // Unlike queryAccessToken there is no guest-token shortcut, and an unmatched token yields
      // null instead of an exception.
      AccessTokenContent accessTokenContent = accessTokenManager.get(accessToken);

      if (accessTokenContent != null) {
         return accessTokenContent.getUser();
      }

      return null;
   }

   /**
    * 兼容老应用获取access_token
    * @param appId
    * @param secret
    * @return
    */
   @Override
   public RpcAccessToken getAccessToken(String appId, String secret,String username, String password,String accessToken) {
      // This path skips grant-type and captcha checks: it validates the app, then logs in with
      // username and password only.
      Result<Void> result = ssoAppService.validate(appId, secret);
      if(!result.isSuccess()){
         throw new RuntimeException(result.getMessage());
      }

      Result<SsoUser> loginResult = userService.login(username,password);
      if (!loginResult.isSuccess()) {
         throw new RuntimeException(loginResult.getMessage());
      }
      SsoUser ssoUser = loginResult.getData();
      // The caller's token value is set on the same user object that goes into the TGT and the
      // token content below.
      ssoUser.setToken(accessToken);
      
      // A new TGT is generated on every call, wrapped in a CodeContent the same way the password
      // grant does in validateAuth.
      String tgt =  ticketGrantingTicketManager.generate(loginResult.getData());
      CodeContent codeContent = new CodeContent(tgt,false,null);
      AccessTokenContent accessTokenContent =  new AccessTokenContent(codeContent,ssoUser,appId,null);
      // 用户是否启用校验
      String userId = accessTokenContent.getUser().getId();
      boolean isValid = sysUserLimitService.isValid(userId, appId);
      if (!isValid) {
          throw new RuntimeException("该用户被限制访问，请联系管理员");
      }
      if(singeUser) {
      	// 判断当前用户是否在线 如在线删除旧登录信息
          String oldToken = accessTokenManager.getAccessTokenByUserId(userId);
          if (StrUtil.isNotBlank(oldToken)) {
          	// 移除旧登录信息
          	accessTokenManager.removeOnlineUser(userId);
          	// 离线旧登录
          	SessionUtils.invalidate(oldToken);
          }
      }
      
      // genereateRpcAccessToken2 never reuses a token, so each call yields a new access and
      // refresh token pair.
      return genereateRpcAccessToken2(accessTokenContent);
   }

   /**
    * 根据accessToken获取用户信息，并判断用户是否默认密码登陆
    *
    * @param token accessToken
    */
   @Override
   public boolean checkIsResetPassword(String token) {
       // queryAccessToken throws for an unknown or expired token, so that case raises instead of
       // returning false; false comes only when the token has no user.
       RpcAccessToken rpcToken = queryAccessToken(token);
       if (rpcToken != null && rpcToken.getUser() != null) {
           // Delegated to whichever login service LoginSysFactory supplies, keyed by the user's
           // userid.
           return loginSysFactory.getService().checkIsResetPassword(rpcToken.getUser().getUserid());
       }
       return false;
   }

	/**
	 * 判断用户当前可用（已登录）
	 *
	 * @param username 用户名
	 * @param password 密码
	 * @return true 登陆用户可用；false 暂未登陆用户不可用
	 */
	@Override
	public boolean validUserOnline(String username, String password) {
   	// Online status is found by performing a full login with the given credentials; a null result,
   	// a failed login or a missing user all give false.
   	boolean flag = false;
       // 需要username和password 判断是否登陆过
	    Result<SsoUser> loginResult = userService.login(username, password);
	    if (loginResult == null) {
	       return flag;
        }
	    if (!loginResult.isSuccess()) {
	       return flag;
        }
	    if (loginResult.getData() == null) {
	       return flag;
        }
	    // Online means the manager holds a non-blank access token for this user's userid.
	    String token = accessTokenManager.getAccessTokenByUserId(loginResult.getData().getUserid());
	    flag = StrUtil.isNotBlank(token);
	    return flag;
	}
   /**
    * 入参校验
    * @param grantType
    * @param code
    * @param username
    * @param password
    * @return
    */
   private Result<Void> validateParam(String grantType,String code,String username,String password,String sessionId,String catpcha){
      // Authorization code needs code; password needs username and password; password-with-captcha
      // also needs sessionId and the captcha value; any other grant type fails. tel is not
      // checked.
      if (GrantTypeEnum.AUTHORIZATION_CODE.getValue().equals(grantType)) {
         if (StringUtils.isEmpty(code)) {
            return Result.createError("code不能为空");
         }
      } else if (GrantTypeEnum.PASSWORD.getValue().equals(grantType)) {
         if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            return Result.createError("username和password不能为空");
         }
      }else if(GrantTypeEnum.PASSWORD_CAPTCHA.getValue().equals(grantType)){
         if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            return Result.createError("username和password不能为空");
         }
         if(StringUtils.isEmpty(sessionId)||StringUtils.isEmpty(catpcha)){
            return Result.createError("验证码不能为空");
         }
      } else {
         return Result.createError("授权方式不支持");
      }
      return Result.success();
   }

   /**
    * 授权验证并返回AccessTokenContent
    * @param grantType
    * @param code
    * @param username
    * @param password
    * @param appId
    * @return
    */
   private Result<AccessTokenContent> validateAuth(String grantType,String code,String username,String password,String tel,String appId,String sessionId,String catpcha){
      AccessTokenContent authDto = null;

      if (GrantTypeEnum.AUTHORIZATION_CODE.getValue().equals(grantType)) {
         // getAndRemove consumes the code, so each code can be exchanged once; a second exchange
         // finds nothing and gets the "code有误或已过期" error.
         CodeContent codeContent = codeManager.getAndRemove(code);

         if(codeContent==null){
            return Result.createError("code有误或已过期");
         }

         // The code only points at a TGT; the user comes from the live TGT, which getAndRefresh
         // also extends.
         SsoUser user = ticketGrantingTicketManager.getAndRefresh(codeContent.getTgt());
         if(user==null){
            return Result.createError("服务端session已过期");
         }

         authDto = new AccessTokenContent(codeContent,user,appId,null);
      } else if (GrantTypeEnum.PASSWORD.getValue().equals(grantType)) {
         ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
         HttpServletRequest request = servletRequestAttributes.getRequest();
         Result<SsoUser> loginResult = userService.login(username,password,tel,sessionId,catpcha,request);
         // The reset-password result keeps its own code so getAccessToken can raise
         // ResetPasswordException.
         if (loginResult.getCode() == Result.NEED_RESET_PASSWORD_CODE) {
            return Result.createNeedResetPassword(loginResult.getMessage());
         } else if (!loginResult.isSuccess()) {
            return Result.createError(loginResult.getMessage());
         } else {
            SsoUser user = loginResult.getData();
            // Password logins have no TGT to look up, unlike the code grant, so a new one is
            // generated here.
            String tgt =  ticketGrantingTicketManager.generate(loginResult.getData());
            CodeContent codeContent = new CodeContent(tgt,false,null);
            authDto = new AccessTokenContent(codeContent,user,appId,null);
         }
      }else if(GrantTypeEnum.PASSWORD_CAPTCHA.getValue().equals(grantType)){
         ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
         HttpServletRequest request = servletRequestAttributes.getRequest();
         Result<SsoUser> loginResult = userService.login(username,password,tel,sessionId,catpcha,request);
         if (loginResult.getCode() == Result.NEED_RESET_PASSWORD_CODE) {
             return Result.createNeedResetPassword(loginResult.getMessage());
         } else if (!loginResult.isSuccess()) {
             return Result.createError(loginResult.getMessage());
         } else {
             SsoUser user = loginResult.getData();
             String tgt = ticketGrantingTicketManager.generate(loginResult.getData());
             CodeContent codeContent = new CodeContent(tgt, false, null);
             authDto = new AccessTokenContent(codeContent, user, appId, null);
         }
      }

      return Result.createSuccess(authDto);
   }

   /**
    * 生成RpcAccessToken
    * @return
    */
   private RpcAccessToken genereateRpcAccessToken(AccessTokenContent accessTokenContent,String accessToken){
      // Reuses the given access token when it is non-null and refresh accepts it; a null token, as
      // getAccessToken passes, or a failed refresh generates a new one.
      String newAccessToken = accessToken;
      if(newAccessToken==null||!accessTokenManager.refresh(newAccessToken)){
         newAccessToken = accessTokenManager.generate(accessTokenContent);
      }

      // The refresh token is generated after the access token because it is bound to that token
      // value.
      String refreshToken = refreshTokenManager.generate(accessTokenContent,newAccessToken);
      // The stored content is read back, given the refresh token and saved again, so a later
      // queryAccessToken can report the refresh token.
      AccessTokenContent tokenContent = accessTokenManager.get(newAccessToken);
      tokenContent.setRefreshToken(refreshToken);
      accessTokenManager.create(newAccessToken,tokenContent);
      return new RpcAccessToken(newAccessToken, accessTokenManager.getExpiresIn(), refreshToken, accessTokenContent.getUser());
   }

   private RpcAccessToken genereateRpcAccessToken2(AccessTokenContent accessTokenContent){
      // Same as genereateRpcAccessToken except that it always generates a new access token.
      String newAccessToken = accessTokenManager.generate(accessTokenContent);
      
      String refreshToken = refreshTokenManager.generate(accessTokenContent,newAccessToken);
      AccessTokenContent tokenContent = accessTokenManager.get(newAccessToken);
      tokenContent.setRefreshToken(refreshToken);
      accessTokenManager.create(newAccessToken,tokenContent);
      return new RpcAccessToken(newAccessToken, accessTokenManager.getExpiresIn(), refreshToken, accessTokenContent.getUser());
   }
}
