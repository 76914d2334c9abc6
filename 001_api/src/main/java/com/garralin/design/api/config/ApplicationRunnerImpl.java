/*
 * Logs a startup banner once the Spring Boot application has started. The local address is built
 * from the configured port and context path. The external and API-doc addresses are built from the
 * configured URL.
 */
package com.garralin.design.api.config;

import com.garralin.design.base.config.ServerConfig;

import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class ApplicationRunnerImpl implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(ApplicationRunnerImpl.class);
    @Autowired
    private ServerConfig serverConfig;

    @Override
    public void run(ApplicationArguments args) throws UnknownHostException {
        log.info("*******集成框架后台服务启动成功!*******\n" +
                "\t本地接口地址: \thttp://localhost:" + serverConfig.getPort() + serverConfig.getContexPath() + "/\n" +
                "\t外部接口地址: \t" + serverConfig.getUrl() + "/\n" +
                "\t接口文档地址: \t" + serverConfig.getUrl() + "/doc.html\n" +
                "----------------------------------------------------------");
    }

}
