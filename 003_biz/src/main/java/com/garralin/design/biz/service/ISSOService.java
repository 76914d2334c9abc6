/*
 * Declares one token check.
 */
package com.garralin.design.biz.service;

/** 登录接口 */
public interface ISSOService {

  /**
   * The result is only true or false.
   */
  boolean isValidToken(String token);
}
