/*
 * Extends commons-lang3 StringUtils so its static helpers are reachable through this class, and
 * adds a null test and a {}-placeholder formatter.
 */
package com.garralin.design.base.support;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具类
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * 以 {} 为占位符格式化文本
     */
    public static String format(String template, Object... params) {
        // Placeholders are filled in order; for example, format("a{}b{}", 1, 2) gives "a1b2".
        return StrUtil.format(template, params);
    }
}
