/*
 * Wires single sign-on into the servlet chain, and only when sso.enable is "true". A Redis-backed
 * session mapping store is shared by the logout listener, which turns Spring Session events into
 * servlet session callbacks. One registered filter, NsSsoContainer, is given the SSO server URL,
 * app credentials, login API and the permit list as excluded URLs. It then runs either the
 * custom-page or the REST logout/login filter pair. A second filter checks admin URLs against the
 * access token manager; both filters match every path at order 1.
 */
package com.garralin.design.api.config;

import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.filter.AdminLoginFilter;
import com.garralin.sso.client.NsSsoContainer;
import com.garralin.sso.client.config.PermitResource;
import com.garralin.sso.client.enums.LoginThemeEnum;
import com.garralin.sso.client.filter.AppLoginFilter;
import com.garralin.sso.client.filter.AppLogoutFilter;
import com.garralin.sso.client.filter.ClientFilter;
import com.garralin.sso.client.filter.RestLoginFilter;
import com.garralin.sso.client.filter.RestLogoutFilter;
import com.garralin.sso.client.listener.LogoutListener;
import com.garralin.sso.client.session.SessionMappingStorage;
import com.garralin.sso.client.session.redis.RedisSessionMappingStorage;
import com.garralin.sso.server.session.AccessTokenManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSessionListener;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.session.events.AbstractSessionEvent;
import org.springframework.session.web.http.SessionEventHttpSessionListenerAdapter;

/**
 * The property must equal "true"; if it is missing or has any other value, none of these beans or
 * filters are created.
 */
@Configuration
@ConditionalOnProperty(value = "sso.enable", havingValue = "true")
public class NsSsoConfig {

    @Autowired
    private ProjectConfig projectConfig;

    @Autowired
    private PermitResource permitResource;

    @Autowired
    private AccessTokenManager accessTokenManager;

    /**
     * This field is injected with the bean from sessionMappingStorage() below, so the logout
     * listener and any other consumer share one Redis-backed store.
     */
    @Autowired
    private SessionMappingStorage sessionMappingStorage;

    @Bean
    public SessionMappingStorage sessionMappingStorage() {
        return new RedisSessionMappingStorage();
    }

    /**
     * Wraps a single LogoutListener in SessionEventHttpSessionListenerAdapter, so Spring Session's
     * AbstractSessionEvent publications reach it as HttpSessionListener callbacks.
     */
    @Bean
    public ApplicationListener<AbstractSessionEvent> LogoutListener() {
        List<HttpSessionListener> httpSessionListeners = new ArrayList<>();
        LogoutListener logoutListener = new LogoutListener();
        logoutListener.setSessionMappingStorage(sessionMappingStorage);
        httpSessionListeners.add(logoutListener);
        return new SessionEventHttpSessionListenerAdapter(httpSessionListeners);
    }

    @Bean
    public FilterRegistrationBean<NsSsoContainer> ssoContainer() {
        NsSsoContainer ssoContainer = new NsSsoContainer();
        ssoContainer.setServerUrl(projectConfig.getSsoServerUrl());
        ssoContainer.setAppId(projectConfig.getSsoAppId());
        ssoContainer.setAppSecret(projectConfig.getSsoAppSecret());
        ssoContainer.setLoginApi(projectConfig.getSsoAppLoginApi());
        // The permit list is joined with commas before being handed over, because the container
        // takes excluded URLs as one string; for example, ["/login", "/doc.html"] becomes
        // "/login,/doc.html".
        List<String> excludeUrls = permitResource.getPermitList();
        String urls = StringUtils.join(excludeUrls, ",");
        ssoContainer.setExcludeUrls(urls);

        // A login page type equal to LoginThemeEnum.CUSTOM's value, ignoring case, selects the App
        // filter pair; any other value selects the REST pair. In both pairs logout is listed
        // before login. A null page type would throw here.
        if(projectConfig.getLoginPageType().equalsIgnoreCase(LoginThemeEnum.CUSTOM.getValue())) {
            ssoContainer.setFilters(new ClientFilter[]{new AppLogoutFilter(), new AppLoginFilter()});
        }else {
            ssoContainer.setFilters(new ClientFilter[]{new RestLogoutFilter(), new RestLoginFilter()});
        }

        FilterRegistrationBean<NsSsoContainer> registration = new FilterRegistrationBean<>();
        registration.setFilter(ssoContainer);
        registration.addUrlPatterns("/*");
        registration.setOrder(1);
        registration.setName("ssoContainer");

        return  registration;
    }

    @Bean
    public FilterRegistrationBean<AdminLoginFilter> adminLoginFilter() {
        // Only the URLs in the admin-valid list are handed to the filter, which checks them with
        // the shared AccessTokenManager.
        List<String> adminURLS = permitResource.getAdminValidURLList();
        AdminLoginFilter adminLoginFilter = new AdminLoginFilter();
        adminLoginFilter.setAdminURLS(adminURLS);
        adminLoginFilter.setAccessTokenManager(accessTokenManager);
        FilterRegistrationBean<AdminLoginFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(adminLoginFilter);
        registration.addUrlPatterns("/*");
        registration.setOrder(1);
        registration.setName("adminLoginFilter");

        return  registration;
    }
}
