// Stand-in for the third-party user system behind ExternalBaseService (ExterApiConfig.DIGITALGD paths under ProjectConfig.DigitalGD uaa/usrc bases).
package com.garralin.stubhost;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Answers in the envelope {code, msg, data}; code is the HTTP status (200 when it worked).
 * <ul>
 * <li>GET /uaa/auth/captcha[?uuid=]: a PNG image; its key (the uuid given, else a new one) in the header Captcha-Key.</li>
 * <li>POST /uaa/auth/login username, password, code, uuid: data {access_token, token_type, expires_in}.
 * The captcha is used up by the attempt.</li>
 * <li>GET /uaa/auth/user, token as "Authorization: Bearer" or access_token: data = the user.</li>
 * <li>GET|POST /uaa/auth/logout, token as above: the token stops working.</li>
 * <li>GET|POST /usrc/open-api/user/page page, size, optional id, username (part of), phone; headers or
 * parameters passId and token (settings thirdParty.passId/token): data {records, total, page, size}.</li>
 * <li>GET /stubhost/captcha?uuid=: the text of a captcha, for tests (no such path on the real host).</li>
 * </ul>
 */
class ThirdPartyUserSystem {

    private static final String LETTERS = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";

    private final StubHostServer host;
    private final StubHostServer.Store<String> captchas = new StubHostServer.Store<>();
    private final StubHostServer.Store<StubHostServer.User> tokens = new StubHostServer.Store<>();

    ThirdPartyUserSystem(StubHostServer host) {
        this.host = host;
        host.route("/uaa/auth/captcha", this::captcha);
        host.route("/uaa/auth/login", this::login);
        host.route("/uaa/auth/user", this::user);
        host.route("/uaa/auth/logout", this::logout);
        host.route("/usrc/open-api/user/page", this::userPage);
        host.route("/stubhost/captcha", call -> {
            String text = captchas.get(call.param("uuid"));
            reply(call, text == null ? 404 : 200, text == null ? "no such captcha" : "success", text);
        });
    }

    private void captcha(StubHostServer.Call call) throws IOException {
        String uuid = call.param("uuid") == null ? StubHostServer.randomHex(16) : call.param("uuid");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(LETTERS.charAt(StubHostServer.randomInt(LETTERS.length())));
        }
        captchas.put(uuid, text.toString(), host.seconds("codeSeconds"));
        BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 36);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(StubHostServer.randomInt(0xFFFFFF)));
            g.drawLine(StubHostServer.randomInt(100), StubHostServer.randomInt(36), StubHostServer.randomInt(100), StubHostServer.randomInt(36));
        }
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
        g.drawString(text.toString(), 14, 27);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        call.exchange.getResponseHeaders().set("Captcha-Key", uuid);
        call.send(200, "image/png", png.toByteArray());
    }

    private void login(StubHostServer.Call call) throws IOException {
        String expected = captchas.remove(call.param("uuid"));
        if (expected == null || !expected.equalsIgnoreCase(call.param("code"))) {
            reply(call, 400, "wrong or expired captcha", null);
            return;
        }
        StubHostServer.User user = host.user(call.param("username"));
        if (!StubHostServer.passwordMatches(user, call.param("password"))) {
            reply(call, 401, "wrong user name or password", null);
            return;
        }
        String token = StubHostServer.randomHex(16);
        tokens.put(token, user, host.seconds("tokenSeconds"));
        reply(call, 200, "success", new JSONObject().fluentPut("access_token", token).fluentPut("token_type", "bearer")
                .fluentPut("expires_in", host.seconds("tokenSeconds")));
    }

    private void user(StubHostServer.Call call) throws IOException {
        StubHostServer.User user = tokens.get(token(call));
        if (user == null) {
            reply(call, 401, "invalid or expired token", null);
            return;
        }
        reply(call, 200, "success", userJson(user));
    }

    private void logout(StubHostServer.Call call) throws IOException {
        boolean known = tokens.remove(token(call)) != null;
        reply(call, known ? 200 : 401, known ? "success" : "invalid or expired token", null);
    }

    private void userPage(StubHostServer.Call call) throws IOException {
        JSONObject settings = host.settings.getJSONObject("thirdParty");
        String passId = call.header("passId") != null ? call.header("passId") : call.param("passId");
        String token = call.header("token") != null ? call.header("token") : call.param("token");
        if (!settings.getString("passId").equals(passId) || !settings.getString("token").equals(token)) {
            reply(call, 401, "wrong passId or token", null);
            return;
        }
        String id = call.param("id");
        String username = call.param("username");
        String phone = call.param("phone");
        List<JSONObject> found = host.users.stream()
                .filter(u -> id == null || id.equals(u.id))
                .filter(u -> username == null || u.name.contains(username))
                .filter(u -> phone == null || phone.equals(u.phone))
                .map(ThirdPartyUserSystem::userJson).collect(Collectors.toList());
        int page = Math.max(1, call.intParam("page", 1));
        int size = Math.max(1, call.intParam("size", 10));
        int from = (int) Math.min((long) (page - 1) * size, found.size());
        reply(call, 200, "success", new JSONObject().fluentPut("records", found.subList(from, Math.min(from + size, found.size())))
                .fluentPut("total", found.size()).fluentPut("page", page).fluentPut("size", size));
    }

    private static String token(StubHostServer.Call call) {
        String authorization = call.header("Authorization");
        if (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return authorization.substring(7).trim();
        }
        return call.param("access_token");
    }

    private static JSONObject userJson(StubHostServer.User user) {
        return new JSONObject().fluentPut("id", user.id).fluentPut("username", user.name)
                .fluentPut("realName", user.realName).fluentPut("phone", user.phone)
                .fluentPut("regionCode", user.regionCode).fluentPut("regionName", user.regionName);
    }

    private static void reply(StubHostServer.Call call, int status, String msg, Object data) throws IOException {
        call.json(status, new JSONObject().fluentPut("code", status).fluentPut("msg", msg).fluentPut("data", data));
    }
}
