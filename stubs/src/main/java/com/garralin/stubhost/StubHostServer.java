// Stand-in server for the outside HTTP hosts the programs call (SMS gateway, AnTu user service, third-party user system, Hunan IDP, one-click login provider): start, settings, routing.
package com.garralin.stubhost;

import cn.hutool.crypto.SecureUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves every stand-in host on one port of this machine. Settings come from the JSON file named by
 * the first argument or the system property {@code stubhost.settings}, else from the bundled
 * {@code stubhost.json}; the system property {@code stubhost.port} overrides its port.
 */
public class StubHostServer {

    /** A user of the outside systems; all stand-in hosts share the settings' list. */
    public static class User {
        public String id;
        public String name;
        public String password;
        public String realName;
        public String phone;
        public String regionCode;
        public String regionName;
        public Integer catalog;
    }

    interface Route {
        void handle(Call call) throws IOException;
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final JSONObject settings;
    final List<User> users;
    private final Map<String, Route> routes = new HashMap<>();

    private StubHostServer(JSONObject settings) {
        this.settings = settings;
        this.users = settings.getJSONArray("users").toJavaList(User.class);
        new SmsGateway(this);
        new AnTuUserService(this);
        new ThirdPartyUserSystem(this);
        new HunanIdp(this);
        new OneLoginProvider(this);
    }

    public static void main(String[] args) throws IOException {
        JSONObject settings = load(args.length > 0 ? args[0] : System.getProperty("stubhost.settings"));
        HttpServer server = start(Integer.getInteger("stubhost.port", settings.getIntValue("port")), settings);
        System.out.println("Stand-in hosts listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the stand-in hosts in this JVM with the settings of {@code stubhost.settings} or the
     * bundled file. Port 0 takes any free port: read it from {@code getAddress().getPort()}; end with
     * {@code stop(0)}.
     */
    public static HttpServer start(int port) throws IOException {
        return start(port, load(System.getProperty("stubhost.settings")));
    }

    public static HttpServer start(int port, JSONObject settings) throws IOException {
        StubHostServer host = new StubHostServer(settings);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", host::dispatch);
        server.start();
        return server;
    }

    public static JSONObject load(String file) throws IOException {
        if (file != null && !file.isEmpty()) {
            return JSON.parseObject(Files.readString(Path.of(file)));
        }
        try (InputStream in = StubHostServer.class.getResourceAsStream("/stubhost.json")) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Route route = routes.get(path);
            // A base address may put any prefix before a host's paths (e.g. /services/am-uaa/): drop leading segments.
            while (route == null && path.indexOf('/', 1) > 0) {
                path = path.substring(path.indexOf('/', 1));
                route = routes.get(path);
            }
            if (route == null) {
                call.json(404, new JSONObject().fluentPut("error", "no such path"));
            } else {
                route.handle(call);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    User user(String name) {
        return users.stream().filter(u -> u.name.equals(name)).findFirst().orElse(null);
    }

    /** The programs keep and send passwords as 32-digit MD5 hex, a person types them plain: either is taken. */
    static boolean passwordMatches(User user, String password) {
        return user != null && password != null
                && (user.password.equals(password) || SecureUtil.md5(user.password).equalsIgnoreCase(password));
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    int seconds(String key) {
        return settings.getIntValue(key);
    }

    /** One request: its parameters from the query, a form body or a JSON object body, and the answer. */
    static class Call {
        final HttpExchange exchange;
        private final Map<String, List<String>> params = new LinkedHashMap<>();

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            addForm(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = header("Content-Type");
            if (type != null && type.contains("json") && !body.isBlank()) {
                JSON.parseObject(body).forEach((k, v) -> add(k, v == null ? null : String.valueOf(v)));
            } else {
                addForm(body);
            }
        }

        private void addForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void add(String name, String value) {
            if (value != null) {
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }

        String method() {
            return exchange.getRequestMethod();
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> params(String name) {
            return params.getOrDefault(name, Collections.emptyList());
        }

        int intParam(String name, int otherwise) {
            String value = param(name);
            return value == null || !value.matches("\\d{1,9}") ? otherwise : Integer.parseInt(value);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        void json(int status, Object body) throws IOException {
            send(status, "application/json;charset=UTF-8", JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }

        void redirect(String location) throws IOException {
            exchange.getResponseHeaders().set("Location", location);
            exchange.sendResponseHeaders(302, -1);
        }
    }

    /** Values kept in memory until they expire. */
    static class Store<V> {
        private record Entry<V>(V value, long until) {
        }

        private final Map<String, Entry<V>> map = new ConcurrentHashMap<>();

        void put(String key, V value, int seconds) {
            map.put(key, new Entry<>(value, System.currentTimeMillis() + seconds * 1000L));
        }

        V get(String key) {
            Entry<V> entry = key == null ? null : map.get(key);
            if (entry != null && entry.until() < System.currentTimeMillis()) {
                map.remove(key, entry);
                return null;
            }
            return entry == null ? null : entry.value();
        }

        V remove(String key) {
            V value = get(key);
            if (value != null) {
                map.remove(key);
            }
            return value;
        }
    }
}
