/*
 * Exposes the configured server port and context path and builds a base URL from them and this
 * machine's address.
 */
package com.garralin.design.base.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 服务地址：端口、上下文路径和本机外部地址
 */
@Component
public class ServerConfig {

    /**
     * Falls back to 8080 when server.port is unset, and the context path falls back to empty.
     */
    @Value("${server.port:8080}")
    private String port;

    @Value("${server.servlet.context-path:}")
    private String contexPath;

    public String getPort() {
        return port;
    }

    public String getContexPath() {
        return contexPath;
    }

    public String getUrl() throws UnknownHostException {
        return "http://" + InetAddress.getLocalHost().getHostAddress() + ":" + port + contexPath;
    }
}
