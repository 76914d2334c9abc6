package com.garralin.design.biz.service.dev;

/**
 * 地址中的动态参数替换
 */
public interface IUrlDynamicParameterService {

    /**
     * 将地址中的动态参数（如 {{xzqCode}}）替换为当前登录用户的值
     * @param url 地址
     * @return 替换后的地址
     */
    String replace(String url);
}
