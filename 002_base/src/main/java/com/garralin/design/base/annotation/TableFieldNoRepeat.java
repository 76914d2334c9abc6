package com.garralin.design.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName:TableFieldNoRepeat
 * @Description: 不允许内容重复
 */

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.ANNOTATION_TYPE})
public @interface TableFieldNoRepeat {

    /**
     * 提示信息 比如（不允许重复邮箱）
     */
    String message() default "不允许重复内容";

    /**
     * 约束条件
     */
    String condition() default "";


}
