/*
 * Gives subclasses currentTime, which delegates to an injected DbTimeService; it works only when
 * the subclass is a Spring-managed bean, since otherwise the field stays null.
 */
package com.garralin.design.base.base.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 可定义一些统一的通用处理或系统处理，比如获取当前时间等
 */
public class BaseService {

    @Autowired
    DbTimeService dbTimeService;

    public Date currentTime(){
        return dbTimeService.getCurrentTime();
    }
}
