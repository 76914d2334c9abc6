/*
 * After the Spring context has started, Spring Boot calls run once. It reads the port, context
 * path and external URL from ServerConfig and logs the local, external and API-document addresses.
 */
package com.garralin.design.rest.config;

import com.garralin.design.base.config.ServerConfig;

import java.net.UnknownHostException;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class ApplicationRunnerImpl implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(ApplicationRunnerImpl.class);

    @Resource
    private ServerConfig serverConfig;

    public void run(ApplicationArguments args) throws UnknownHostException {
        log.info("*******集成框架后台服务启动成功!*******" +
                "\n\t本地接口地址: \t" + "http://localhost:" + serverConfig.getPort() + serverConfig.getContexPath() + "/" +
                "\n\t外部接口地址: \t" + serverConfig.getUrl() + "/" +
                "\n\t接口文档地址: \t" + serverConfig.getUrl() + "/doc.html" +
                "\n----------------------------------------------------------");
    }

}
