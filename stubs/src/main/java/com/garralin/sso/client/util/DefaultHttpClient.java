// Stand-in for the outside SSO library (com.garralin.sso): HTTP call to the AnTu user service, answering its JSON as a map.
package com.garralin.sso.client.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DefaultHttpClient {

    /**
     * @param url     the service address
     * @param params  comma-separated name=value pairs; a name may repeat (args[]=a,args[]=b)
     * @param method  GET (params in the query) or POST (params as a form body)
     * @param timeout connect and read timeout in milliseconds, 0 for none
     */
    public Map<String, Object> fetchs(String url, String params, String method, int timeout) throws IOException, URISyntaxException {
        String form = formOf(params);
        boolean get = "GET".equalsIgnoreCase(method);
        String target = get && !form.isEmpty() ? url + (url.contains("?") ? "&" : "?") + form : url;
        HttpURLConnection connection = (HttpURLConnection) new URI(target).toURL().openConnection();
        try {
            connection.setRequestMethod(get ? "GET" : method.toUpperCase());
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (!get) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException("No JSON object from " + url, e);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String formOf(String params) {
        StringBuilder form = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (String pair : params.split(",")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
        }
        return form.toString();
    }
}
