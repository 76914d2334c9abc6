/*
 * Lets static code fetch Spring beans. Spring calls setApplicationContext when it creates this
 * component and the context is kept in a static field, so getBeansOfType works only after that has
 * happened.
 */
package com.garralin.design.base.support.spring;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 在非 Spring 管理的代码中获取 bean
 */
@Component
public class SpringUtils implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringUtils.applicationContext = context;
    }

    public static <T> List<T> getBeansOfType(Class<T> type) {
        // Copies the matching beans into a new list. The list is empty when no bean of the type
        // exists.
        return new ArrayList<>(applicationContext.getBeansOfType(type).values());
    }
}
