/*
 * MyBatis-Plus fill hook registered as a Spring component. Inserts stamp the current time into
 * both spellings of the create-time and update-time properties. Updates stamp three spellings of
 * the update-time property, so entities using any of these names get filled.
 */
package com.garralin.design.biz.handler;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

@Component
public class MyMetaObjectHandler implements MetaObjectHandler {
    @Override
    public void insertFill(MetaObject metaObject) {
        this.setFieldValByName("createTime", new Date(), metaObject);
        this.setFieldValByName("createtime", new Date(), metaObject);
        this.setFieldValByName("updateTime", new Date(), metaObject);
        this.setFieldValByName("updatetime", new Date(), metaObject);
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        this.setFieldValByName("updateTime", new Date(), metaObject);
        this.setFieldValByName("updatetime", new Date(), metaObject);
        this.setFieldValByName("upDateTime", new Date(), metaObject);
    }
}
