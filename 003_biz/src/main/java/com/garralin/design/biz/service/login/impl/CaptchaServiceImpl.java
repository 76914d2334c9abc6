/*
 * Generates Kaptcha image captchas and keeps each code in Redis under key + "-captchaText" for
 * five minutes. Callers later read the code with queryCaptcha, compare it with validateCaptcha and
 * drop it with removeCaptcha, all under the same key scheme.
 */
package com.garralin.design.biz.service.login.impl;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

import com.garralin.design.base.support.StringUtils;
import com.garralin.design.biz.service.ICommonService;
import com.garralin.design.biz.service.login.ICaptchaService;
import com.google.code.kaptcha.impl.DefaultKaptcha;

/**
 * 验证码服务：验证码（及短信验证码）以 key 存入 Redis，5分钟过期
 */
@Service
public class CaptchaServiceImpl implements ICaptchaService, ICommonService {

    private static final long EXPIRE_MINUTES = 5L;

    @Autowired
    private DefaultKaptcha defaultKaptcha;

    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    /**
     * 图片验证码，key 取请求参数 uid，没有时新建并放在响应头 uid 中
     */
    @Override
    public BufferedImage createImageCaptcha(String width, String height, HttpServletRequest request, HttpServletResponse response) {
        // A new uid is only sent back in the response header, and the client must supply it as the
        // key for the stored code to be found again.
        String uid = request.getParameter("uid");
        if (StringUtils.isBlank(uid)) {
            uid = UUID.randomUUID().toString();
            response.setHeader("uid", uid);
        }
        return createImageCaptcha(uid, width, height, request, response);
    }

    @Override
    public BufferedImage createImageCaptcha(String imageName, String width, String height, HttpServletRequest request, HttpServletResponse response) {
        String text = defaultKaptcha.createText();
        // The text is stored before the image is drawn, so each call replaces the code for that
        // key and restarts its five minutes.
        storeCaptcha(imageName, text);
        BufferedImage image = defaultKaptcha.createImage(text);
        // Scaling happens only when both width and height are given; non-numeric values throw
        // NumberFormatException after the code has already been stored.
        if (StringUtils.isBlank(width) || StringUtils.isBlank(height)) {
            return image;
        }
        BufferedImage scaled = new BufferedImage(Integer.parseInt(width), Integer.parseInt(height), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scaled.createGraphics();
        // A smooth scaled copy is drawn onto an RGB canvas of exactly the requested size, so the
        // aspect ratio is not kept.
        graphics.drawImage(image.getScaledInstance(scaled.getWidth(), scaled.getHeight(), Image.SCALE_SMOOTH), 0, 0, null);
        graphics.dispose();
        return scaled;
    }

    @Override
    public void storeCaptcha(String key, String code) {
        redisTemplate.opsForValue().set(key + "-captchaText", code, EXPIRE_MINUTES, TimeUnit.MINUTES);
    }

    @Override
    public String queryCaptcha(String key) {
        // A null key returns null instead of reading the entry "null-captchaText".
        return key == null ? null : (String) redisTemplate.opsForValue().get(key + "-captchaText");
    }

    @Override
    public void removeCaptcha(String key) {
        redisTemplate.delete(key + "-captchaText");
    }

    /**
     * 输入值与存储值一致（不区分大小写）
     */
    @Override
    public boolean validateCaptcha(String oriVal, String val) {
        // oriVal is the stored value: when it is null because it expired or was never set,
        // validation always fails; "aB3x" matches "AB3X".
        return oriVal != null && oriVal.equalsIgnoreCase(val);
    }
}
