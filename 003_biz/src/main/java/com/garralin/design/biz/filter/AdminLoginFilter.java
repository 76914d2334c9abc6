/*
 * Restricts configured paths to administrators. doFilter sends each servlet path through
 * matchUrls. Unmatched requests go straight down the chain, and matched ones go through
 * isAccessAllowed. That method lets OPTIONS pass, resolves the token from CommonLoginUserUtil
 * through the AccessTokenManager, and accepts only superAdmin or bizAdmin catalogs. A denial
 * writes a JSON failure body and stops the chain. The token manager is used without a null check,
 * so it must be injected through its setter before any matched non-OPTIONS request.
 */
package com.garralin.design.biz.filter;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.design.base.base.dto.BaseResponse;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.session.AccessTokenManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMethod;

public class AdminLoginFilter implements Filter {

    private AccessTokenManager accessTokenManager;

    /**
     * Starts empty; when empty or set to null, matchUrls returns false and the filter forwards
     * every request.
     */
    private List<String> adminURLS = new ArrayList<>();

    public void setAdminURLS(List<String> adminURLS) {
        this.adminURLS = adminURLS;
    }

    public void setAccessTokenManager(AccessTokenManager accessTokenManager) {
        this.accessTokenManager = accessTokenManager;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        // The servlet path excludes the context path, so entries are written relative to the
        // application.
        String reqUrl = httpRequest.getServletPath();
        boolean isMatched = matchUrls(reqUrl);
        if (isMatched) {
            HttpServletResponse httpResponse=(HttpServletResponse)response;
            boolean success =isAccessAllowed(httpRequest,  httpResponse);
            // Returning without calling the chain ends the request with the body
            // markNoPermissionResponse already wrote.
            if(!success){
                return;
            }
        }
        chain.doFilter(request, response);
    }


    protected boolean isAccessAllowed(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // OPTIONS is let through before any token check, gets status 200 and then continues down
        // the chain.
        if (request.getMethod().equals(RequestMethod.OPTIONS.name())) {
            // 跨域请求
            response.setStatus(HttpStatus.OK.value());
            return true;
        }
        String accessToken = CommonLoginUserUtil.getToken();
        if (StrUtil.isEmpty(accessToken)) {
            markNoPermissionResponse(response);
            return false;
        }
        SsoUser ssoUser = null;
        // If get returns null, ssoUser stays null and the request falls to the denial branch.
        AccessTokenContent accessTokenContent = this.accessTokenManager.get(accessToken);
        if (accessTokenContent != null) {
            ssoUser = accessTokenContent.getUser();
        }
        if (ssoUser != null && (ssoUser.getUserCatalog() == RoleLevel.superAdmin.getValue() || ssoUser.getUserCatalog() == RoleLevel.bizAdmin.getValue())) {
            return true;
        } else {
            markNoPermissionResponse(response);
            return false;
        }
    }

    private boolean matchUrls(String url) {
        if (adminURLS == null || adminURLS.size() == 0)
            return false;

        Map<Boolean, List<String>> map = adminURLS.stream()
                .collect(Collectors.partitioningBy(u -> u.endsWith("/*")));
        List<String> urlList = map.get(false);
        for (String fullUrl : urlList) {
            if (fullUrl.trim().equals(url)) {
                return true;
            }
        }
        urlList = map.get(true);
        for (String matchUrl : urlList) {
            if (url.startsWith(matchUrl.trim().replace("/*", ""))) {
                return true;
            }
        }
        return false;
    }

    protected void markNoPermissionResponse(HttpServletResponse response) throws IOException {
        // Denial keeps status 200, so clients read the failure flag and the no-administrator
        // message from the body; encoding is set before getWriter so the writer uses UTF-8.
        response.setStatus(HttpStatus.OK.value());
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.setHeader(HttpHeaders.CACHE_CONTROL, "no-cache, must-revalidate");
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.markFailure();
        baseResponse.setMessage("该用户没有管理员权限");
        String jsonResult = JSON.toJSONString(baseResponse, SerializerFeature.WriteNullStringAsEmpty);
        response.getWriter().write(jsonResult);
    }
}
