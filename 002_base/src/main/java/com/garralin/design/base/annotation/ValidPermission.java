/*
 * Marks a class or method that needs a permission to reach, given as a menu string and a system
 * id, with a switch to turn the check off; runtime retention lets reflection read it, and
 * @Inherited passes class-level use to subclasses.
 */
package com.garralin.design.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 校验是否拥有对应权限
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface ValidPermission {
    String menu() default ""; //访问接口或方法时必须具有此权限才能访问
    int systemId() default 1; //所属系统标识
    boolean enable() default true; //判断注解是否启用
}
