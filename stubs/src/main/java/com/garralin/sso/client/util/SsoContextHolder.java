// Stand-in for the outside SSO library (com.garralin.sso): gives the static helpers and filters the SSO beans.
package com.garralin.sso.client.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

@Component
public class SsoContextHolder implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    /** The first bean of the type, or null when there is none (or no context yet). */
    public static <T> T getBean(Class<T> type) {
        if (context == null) {
            return null;
        }
        return context.getBeanProvider(type).orderedStream().findFirst().orElse(null);
    }
}
