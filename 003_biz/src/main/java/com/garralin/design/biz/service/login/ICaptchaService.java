/*
 * Captcha operations: create an image captcha of a given size, store, read and remove a code under
 * a key, and compare an expected value with user input.
 */
package com.garralin.design.biz.service.login;

import java.awt.image.BufferedImage;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 验证码服务
 *
 */
public interface ICaptchaService {

    /**
     * 生成图片验证码
     * @param request
     * @param response
     * @return
     */
    BufferedImage createImageCaptcha(String imageName,String width,String height,HttpServletRequest request, HttpServletResponse response);

    void storeCaptcha(String key,String code);

    String queryCaptcha(String key);

    void removeCaptcha(String key);

    boolean validateCaptcha(String oriVal,String val);
}
