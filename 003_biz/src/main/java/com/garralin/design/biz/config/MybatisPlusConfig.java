package com.garralin.design.biz.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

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
@ConditionalOnClass(PaginationInterceptor.class)
public class MybatisPlusConfig {


    @Value("${pagehelper.helperDialect}")
    private String dialectType;

    @Bean
    public PaginationInterceptor paginationInterceptor() {
        PaginationInterceptor paginationInterceptor = new PaginationInterceptor();
        // 数据库类型
        paginationInterceptor.setDialectType(dialectType);
        return paginationInterceptor;
    }
}
