/*
 * Serves files from the configured image directory over HTTP under the configured image URL
 * prefix, by registering a Spring MVC static resource handler at startup.
 */
package com.garralin.design.biz.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 上传的图片（保存在 ImgConfig.saveDir）经 ImgConfig.saveUrl 访问，ImgConfig.accessUrl 指向该地址。
 */
@Configuration
public class ImgResourceConfig implements WebMvcConfigurer {

    @Autowired
    private ProjectConfig projectConfig;

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // With the prefix /img, a request for /img/a.png reads a.png inside the image directory;
        // the trailing slash makes the location a directory.
        registry.addResourceHandler(projectConfig.getImgSaveUrl() + "/**")
                .addResourceLocations("file:" + projectConfig.getImgSaveDir() + "/");
    }
}
