/*
 * Declares the SSO token operations: issuing access tokens by grant type, or through an older
 * overload without one, plus refreshing, querying and revoking them, resolving the user behind a
 * request, and two login-state checks.
 */
package com.garralin.design.biz.service.oauth2;

import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;

import javax.servlet.http.HttpServletRequest;

public interface IOauth2Service {
   RpcAccessToken getAccessToken(String grantType, String appId, String appSecret, String code, String username,
			String password, String tel, String sessionId, String catpcha);
   
   RpcAccessToken refreshToken(String appId, String refreshToken);
   
   RpcAccessToken queryAccessToken(String accessToken);

   void revokeAccessToken(String token);

   String queryCurrentUserId( HttpServletRequest request);

   SsoUser queryCurrentSsoUser(HttpServletRequest request);

   /**
    * Overload without a grant type, kept for older apps; callers pass app credentials, a username
    * and password, and a token value.
    */
   RpcAccessToken getAccessToken(String appId, String secret,String username, String password, String token);

   /**
    * 根据accessToken获取用户信息，并判断用户是否默认密码登陆
    *
    * @param token accessToken
    */
   boolean checkIsResetPassword(String token);

   /**
    * 判断用户当前可用（已登录）
    *
    * @param username 用户名
    * @param password 密码
    * @return true 登陆用户可用；false 暂未登陆用户不可用
    */
   boolean validUserOnline(String username, String password);
}
