/*
 * Wires the SSO client only when the property sso.enable is "true". It registers a Redis-backed
 * session-mapping store, and a listener that passes Spring Session events to a logout listener
 * sharing that store. It also registers a servlet filter container that intercepts every request.
 * The container takes the server URL, app credentials and login API from ProjectConfig and skips
 * the permitted paths from PermitResource. It uses app-style or REST-style login and logout
 * filters depending on the configured login page type.
 */
package com.garralin.design.rest.config;

import com.garralin.design.biz.config.ProjectConfig;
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

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;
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

@Configuration
@ConditionalOnProperty(value = "sso.enable", havingValue = "true")
public class NsSsoConfig {

    @Autowired
    private ProjectConfig projectConfig;

    @Autowired
	private PermitResource permitResource;

	/**
	 * Injected from the sessionMappingStorage bean declared just below in this same class, and
	 * handed to the logout listener.
	 */
	@Resource
	private SessionMappingStorage sessionMappingStorage;

	@Bean
	public SessionMappingStorage sessionMappingStorage() {
		return new RedisSessionMappingStorage();
	}

	@Bean
	public ApplicationListener<AbstractSessionEvent> LogoutListener(){
		List<HttpSessionListener> httpSessionListeners = new ArrayList<>();
		LogoutListener logoutListener = new LogoutListener();
		logoutListener.setSessionMappingStorage(sessionMappingStorage);
		httpSessionListeners.add(logoutListener);
		return new SessionEventHttpSessionListenerAdapter(httpSessionListeners);
	}

	@Bean
    public FilterRegistrationBean<NsSsoContainer> ssoContainer(){
        NsSsoContainer ssoContainer = new NsSsoContainer();
        ssoContainer.setServerUrl(projectConfig.getSsoServerUrl());
        ssoContainer.setAppId(projectConfig.getSsoAppId());
        ssoContainer.setAppSecret(projectConfig.getSsoAppSecret());
        ssoContainer.setLoginApi(projectConfig.getSsoAppLoginApi());

		List<String> excludeUrls = permitResource.getPermitList();
		// Excluded paths reach the container as one comma-separated string: the list [/login,
		// /captcha] becomes "/login,/captcha".
		String urls = StringUtils.join(excludeUrls, ",");
		ssoContainer.setExcludeUrls(urls);

        // 指定过滤器
        if(projectConfig.getLoginPageType().equalsIgnoreCase(LoginThemeEnum.CUSTOM.getValue())) {
        	// A login page type equal to the CUSTOM value, ignoring case, selects the app filters,
        	// and any other value selects the REST filters. In both arrays the logout filter comes
        	// before the login filter.
        	ssoContainer.setFilters(new ClientFilter[] { new AppLogoutFilter(), new AppLoginFilter() });
		}else{
			ssoContainer.setFilters(new ClientFilter[] { new RestLogoutFilter(), new RestLoginFilter() });
		}
        FilterRegistrationBean<NsSsoContainer> registration = new FilterRegistrationBean<>();
        registration.setFilter(ssoContainer);
        registration.addUrlPatterns("/*");
        registration.setOrder(1);
        registration.setName("ssoContainer");
        return registration;
    }

}
