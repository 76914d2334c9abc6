/*
 * Registers MyBatis-Plus's pagination interceptor when that library is on the classpath. The
 * database dialect is taken from the pagehelper.helperDialect property.
 */
package com.garralin.design.biz.config;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * <p>
 * Mybatis-plus分页插件
 * </p>
 *
 */
@Configuration
@ConditionalOnClass(MybatisPlusInterceptor.class)
public class MybatisPlusConfig {


    /**
     * The property has no default, so startup fails if it is not set. Its text is converted to a
     * DbType by DbType.getDbType.
     */
    @Value("${pagehelper.helperDialect}")
    private String dialectType;

    @Bean
    public MybatisPlusInterceptor paginationInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // 数据库类型
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.getDbType(dialectType)));
        return interceptor;
    }
}
