// Stand-in for the outside SSO library (com.garralin.sso): the SSO servlet filter, running its client filters.
package com.garralin.sso.client;

import com.garralin.sso.client.filter.ClientFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.AntPathMatcher;
import org.springframework.util.StringUtils;

/**
 * Excluded paths, CORS preflight (OPTIONS) and the stand-in's own token endpoints (/oauth2/**, called
 * server to server without a login) pass; every other request goes through the filters in order and
 * stops at the first that refuses it.
 */
public class NsSsoContainer implements Filter {

    private static final String TOKEN_ENDPOINTS = "/oauth2/**";

    private final AntPathMatcher matcher = new AntPathMatcher();

    private String serverUrl;
    private String appId;
    private String appSecret;
    private String loginApi;
    private final List<String> excludeUrls = new ArrayList<>();
    private ClientFilter[] filters = new ClientFilter[0];

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setLoginApi(String loginApi) {
        this.loginApi = loginApi;
    }

    /** Comma-separated paths; surrounding brackets, as a joined list prints them ("[/a, /b]"), are dropped. */
    public void setExcludeUrls(String urls) {
        excludeUrls.clear();
        if (urls == null) {
            return;
        }
        String list = urls.trim();
        if (list.startsWith("[") && list.endsWith("]")) {
            list = list.substring(1, list.length() - 1);
        }
        for (String url : list.split(",")) {
            if (StringUtils.hasText(url)) {
                excludeUrls.add(url.trim());
            }
        }
    }

    /** Set after the other settings, which are handed to the filters here and again at init. */
    public void setFilters(ClientFilter[] filters) {
        this.filters = filters == null ? new ClientFilter[0] : filters;
        init(null);
    }

    @Override
    public void init(FilterConfig filterConfig) {
        for (ClientFilter filter : filters) {
            filter.configure(serverUrl, appId, appSecret, loginApi);
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        if (!"OPTIONS".equalsIgnoreCase(request.getMethod()) && !isExcluded(path(request))) {
            for (ClientFilter filter : filters) {
                if (!filter.isAccessAllowed(request, response)) {
                    return;
                }
            }
        }
        chain.doFilter(request, response);
    }

    private static String path(HttpServletRequest request) {
        String path = request.getRequestURI().substring(request.getContextPath().length());
        return path.isEmpty() ? "/" : path;
    }

    private boolean isExcluded(String path) {
        if (matcher.match(TOKEN_ENDPOINTS, path)) {
            return true;
        }
        for (String url : excludeUrls) {
            if (matcher.match(url, path) || (url.endsWith("/*") && path.startsWith(url.substring(0, url.length() - 1)))) {
                return true;
            }
        }
        return false;
    }
}
