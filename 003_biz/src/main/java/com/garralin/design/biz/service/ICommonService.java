package com.garralin.design.biz.service;

import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 验证接口 */
public interface ICommonService {

  /**
   * 生成验证码图片
   *
   * @param width
   * @param height
   * @return
   */
  public BufferedImage createImageCaptcha(
      String width,
      String height,
      HttpServletRequest request,
      HttpServletResponse response);

  /**
   * Stores the captcha code under the given key.
   */
  public void storeCaptcha(String key, String code);

  /**
   * Returns the value stored under the key given to storeCaptcha.
   */
  public String queryCaptcha(String key);

  /**
   * Takes the entered code and the stored one and reports the result only as true or false.
   */
  public boolean validateCaptcha(String inputCode, String storedCode);
}
