// Stand-in for the GAC cloud platform behind the com.garralin.landteam SDKs: its users, organisations and tokens.
package com.garralin.landteam.gac.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.platform.gac.res3.sdk.core.Res3ServiceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.StreamUtils;

/**
 * Settings: the UTF-8 JSON file named by the system property "gac.stub.config", else the classpath file
 * gac-stub.json. Keys: clientId, authorizeUri (the platform's sign-in page), redirectUri (where it sends
 * the browser back with ?code=&state=), tokenExpiresIn (seconds),
 * organizations[] {orgId, orgName, orgPid, path, seq, level} and
 * users[] {userId, userName, password, code, realName, phone, email, regionCode, orgIds[]}.
 * A user's "code" is the authorization code the sign-in page hands back for that user.
 * Access tokens are random, kept in this JVM until they expire or are revoked.
 */
public final class GacStub {

    public static final String CONFIG_PROPERTY = "gac.stub.config";
    private static final String CONFIG_RESOURCE = "gac-stub.json";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();
    private static volatile JSONObject settings;

    private GacStub() {
    }

    public static String setting(String key) {
        return settings().getString(key);
    }

    public static List<JSONObject> users() {
        return list("users");
    }

    public static List<JSONObject> organizations() {
        return list("organizations");
    }

    /** The user whose field equals the value, or null. */
    public static JSONObject user(String field, String value) {
        if (value == null) {
            return null;
        }
        return users().stream().filter(u -> value.equals(u.getString(field))).findFirst().orElse(null);
    }

    /** A new random access token for the user (null userId: a client token). */
    public static String issueToken(String userId) {
        long now = System.currentTimeMillis();
        TOKENS.values().removeIf(t -> t.expiresAt <= now);
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        long expiresIn = settings().getLongValue("tokenExpiresIn");
        TOKENS.put(token.toString(), new Token(userId, now + 1000L * (expiresIn > 0 ? expiresIn : 7200)));
        return token.toString();
    }

    public static boolean isLive(String token) {
        Token t = token == null ? null : TOKENS.get(token);
        return t != null && t.expiresAt > System.currentTimeMillis();
    }

    /** The user a live token was issued to; null for unknown, expired or client tokens. */
    public static JSONObject userOfToken(String token) {
        return isLive(token) ? user("userId", TOKENS.get(token).userId) : null;
    }

    public static void revoke(String token) {
        if (token != null) {
            TOKENS.remove(token);
        }
    }

    /**
     * Checks the bearer token an SDK call carries: a call with a provider must carry a live token.
     * Returns the token's user (null without a provider or for a client token).
     */
    public static JSONObject authorize(Res3ServiceProvider provider) {
        String token = provider.bearerToken();
        if (token == null) {
            return null;
        }
        if (!isLive(token)) {
            throw new IllegalStateException("401 Unauthorized: unknown or expired token");
        }
        return userOfToken(token);
    }

    /** Page (from 1) of a list. */
    public static <T> List<T> page(List<T> all, int page, int size) {
        int from = (int) Math.min((long) Math.max(page - 1, 0) * Math.max(size, 0), all.size());
        int to = (int) Math.min((long) from + Math.max(size, 0), all.size());
        return new ArrayList<>(all.subList(from, to));
    }

    private static List<JSONObject> list(String key) {
        JSONArray array = settings().getJSONArray(key);
        List<JSONObject> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getJSONObject(i));
            }
        }
        return list;
    }

    private static JSONObject settings() {
        if (settings == null) {
            synchronized (GacStub.class) {
                if (settings == null) {
                    settings = JSON.parseObject(read());
                }
            }
        }
        return settings;
    }

    private static String read() {
        String path = System.getProperty(CONFIG_PROPERTY);
        try {
            if (path != null && !path.isEmpty()) {
                return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            }
            try (InputStream in = GacStub.class.getClassLoader().getResourceAsStream(CONFIG_RESOURCE)) {
                if (in == null) {
                    throw new IOException(CONFIG_RESOURCE + " not found on the classpath");
                }
                return StreamUtils.copyToString(in, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the GAC stand-in settings: " + e.getMessage(), e);
        }
    }

    private static final class Token {
        final String userId;
        final long expiresAt;

        Token(String userId, long expiresAt) {
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }
}
