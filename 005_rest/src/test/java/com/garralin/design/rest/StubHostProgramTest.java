package com.garralin.design.rest;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import com.alibaba.fastjson.JSONObject;
import com.garralin.stubhost.StubHostServer;
import com.sun.net.httpserver.HttpServer;

/**
 * The rest program with the stand-in hosts (SMS, AnTu, third-party user system) started by the test
 * on a free port and the settings pointing at them. Each context of this kind runs on a free port of
 * its own, so that it can live beside the one on test.port.
 */
abstract class StubHostProgramTest extends RestProgramTest {

    private static HttpServer host;

    @Value("${local.server.port}")
    private int port;

    @DynamicPropertySource
    static void hosts(DynamicPropertyRegistry registry) throws IOException {
        host = StubHostServer.start(0);
        String url = "http://127.0.0.1:" + host.getAddress().getPort();
        int serverPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            serverPort = socket.getLocalPort();
        }
        registry.add("server.port", () -> serverPort);
        registry.add("SMS.url", () -> url);
        registry.add("sso.antu.url", () -> url + "/antu");
        registry.add("DigitalGD.uaa", () -> url + "/services/am-uaa/");
        registry.add("DigitalGD.usrc", () -> url + "/services/am-usrc/");
    }

    @AfterAll
    static void stopHosts() {
        host.stop(0);
    }

    protected URI uri(String path) {
        return URI.create("http://127.0.0.1:" + port + path);
    }

    @Override
    protected HttpResponse<String> get(HttpClient client, String path) throws Exception {
        return client.send(HttpRequest.newBuilder(uri(path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Override
    protected HttpResponse<String> post(HttpClient client, String path, String... params) throws Exception {
        return client.send(HttpRequest.newBuilder(uri(path)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form(params))).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** A GET (no params) or POST (form params) on the stand-in hosts */
    protected JSONObject host(String path, String... params) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getAddress().getPort() + path));
        if (params.length > 0) {
            request.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form(params)));
        }
        return json(browser().send(request.build(), HttpResponse.BodyHandlers.ofString()));
    }
}
