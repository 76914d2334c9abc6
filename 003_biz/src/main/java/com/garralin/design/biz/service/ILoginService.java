package com.garralin.design.biz.service;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * checkLogin has two overloads, with and without the captcha. The captcha store and query
 * methods have the same signatures as in ICommonService.
 */
public interface ILoginService {

  /**
   * 用户名登录（验证码已校验）
   *
   * @param loginAccount
   * @param password
   * @param vCode
   * @param code
   * @return
   */
  public ResponseDataBase checkLogin(
      String loginAccount, String password, String vCode, String code, HttpServletRequest request);

  /**
   * Same as the overload above but without the captcha.
   */
  public ResponseDataBase checkLogin(String loginAccount, String password, HttpServletRequest request);

  /**
   * Stores the captcha text under the session id.
   */
  public void storeCaptcha(String sessionId, String captchaText);

  /**
   * Returns the value stored by storeCaptcha for this session id.
   */
  public String queryCaptcha(String sessionId);

  /**
   * 跳转sso统一登录（重定向）
   *
   * @param redirectUrl
   */
  public String redirectToSsoLogin(String redirectUrl);

  /**
   * 生成支持多种redis缓存方案的sso注销的url串
   *
   * @param redirectUrl
   * @param request
   * @return
   */
  public String getSsoLogoutUrl(String redirectUrl, HttpServletRequest request);
  /**
   * Same parameters as getSsoLogoutUrl; the two build their logout URLs separately.
   */
  public String getSsoLogoutRedisUrl(String redirectUrl, HttpServletRequest request);

  /**
   * 子系统访问sso登录的回调地址：redirectUri
   *
   * @param redirectUri
   * @param appId
   * @param username
   * @param password
   * @param request
   * @param response
   * @return
   * @throws UnsupportedEncodingException
   */
  public Result ssoLogin(
      String redirectUri,
      String appId,
      String username,
      String password,
      HttpServletRequest request,
      HttpServletResponse response) throws UnsupportedEncodingException;

  /**
   * The token comes back wrapped in a Result, so callers must check the Result before using it.
   */
  public Result<RpcAccessToken> getAccessTokenByCode(String code, HttpServletRequest request);


  /**
   * REST接口主动注销
   * @param request
   * @param accessToken
   */
  ResponseDataBase restLogout(HttpServletRequest request, String accessToken);
}
