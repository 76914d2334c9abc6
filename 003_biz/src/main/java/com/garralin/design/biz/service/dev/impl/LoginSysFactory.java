/*
 * Picks the login service the application uses from the comma-separated login-type setting. Each
 * trimmed entry is matched in turn against getLoginType of the injected services, and the JCKJ
 * type is the fallback. The chosen service is also exposed as the primary IUnityLoginService bean,
 * so plain type-based injection elsewhere receives it.
 */
package com.garralin.design.biz.service.dev.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.design.base.config.SsoConfigProp;
import com.garralin.design.base.enums.UserSysEnum;
import com.garralin.design.biz.service.dev.IUnityLoginService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * 按 sso.setting.login-type 选择登录服务：取配置中第一个有实现的登录类型（逗号分隔），
 * 都没有时使用本地登录。选中的服务同时作为按类型注入 IUnityLoginService 时的首选 bean。
 */
@Component
public class LoginSysFactory {

    @Autowired
    private SsoConfigProp ssoConfigProp;

    /**
     * 所有登录服务（不含本类提供的首选 bean）
     */
    @Autowired
    private List<IUnityLoginService> loginServices;

    public IUnityLoginService getService() {
        String loginType = ssoConfigProp.getLoginType();
        if (StrUtil.isNotBlank(loginType)) {
            // Order in the setting is priority: for "a, b" the entry "a" is tried first, and "b"
            // only if no service reports type "a".
            for (String type : loginType.split(",")) {
                IUnityLoginService service = findService(type.trim());
                if (service != null) {
                    return service;
                }
            }
        }
        // Reached when the setting is blank or none of its entries matched. The JCKJ-typed service
        // is then used, and creating the primary bean fails with IllegalStateException if it is
        // missing too.
        IUnityLoginService local = findService(UserSysEnum.JCKJ.value);
        if (local == null) {
            throw new IllegalStateException("没有可用的登录服务");
        }
        return local;
    }

    @Bean
    @Primary
    public IUnityLoginService unityLoginService() {
        return getService();
    }

    private IUnityLoginService findService(String type) {
        // When several services report the same type, the first in the injected list wins; null
        // when none matches.
        return loginServices.stream().filter(f -> type.equals(f.getLoginType())).findFirst().orElse(null);
    }
}
