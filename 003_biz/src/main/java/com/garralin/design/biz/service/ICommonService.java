package com.garralin.design.biz.service;

import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 验证接口 */
public interface ICommonService {

  /**
   * 生成验证码图片
   *
   * @param currSysId
   * @param check
   * @return
   */
  public BufferedImage createImageCaptcha(
      String currSysId,
      String check,
      HttpServletRequest request,
      HttpServletResponse response);

  /**
   * The expiry is passed as a String, not a number, so the implementation does the parsing.
   */
  public void storeCaptcha(String check, String expire);

  /**
   * Returns the value stored under the key given to storeCaptcha.
   */
  public String queryCaptcha(String check);

  /**
   * Takes a type as well as the key and reports the result only as true or false.
   */
  public boolean validateCaptcha(String type, String check);
}
