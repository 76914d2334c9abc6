package com.garralin.design.biz.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日志统计接口加强注解
 *
 **/
@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
/**
 * 操作类型
 * search = "查询";
 * add = "新增";
 * update = "编辑";
 * del = "删除";
 * login = "登录";
 * loginout = "登出";
 */
public @interface OpLog {
    //操作名称
    String name() default "";
    //详情
    String detail() default "";

    //操作类型
    OpType opType() default OpType.search;

    //日志按所属系统
    SystemType systemId() default SystemType.sso;

    /**
     * 操作类型
     * search = "查询";
     * add = "新增";
     * update = "编辑";
     * del = "删除";
     * login = "登录";
     * loginout = "登出";
     */
    enum OpType {
        /**
         * Default for opType is search, so unannotated log entries count as queries.
         */
        search, add, update, del,login,loginout
    }

    // Default for systemId is sso. Runtime retention lets reflection read both values.
    enum SystemType{
        sso, menhu, yunwei
    }
}
