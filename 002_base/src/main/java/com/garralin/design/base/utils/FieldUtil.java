/*
 * Maps database column names to Java field names for an entity class. The map for each class is
 * built once by reflection and cached. getRealFieldName looks up the lowercased column and falls
 * back to camel-casing it when there is no match. clearCache drops every cached map, so the next
 * lookup rebuilds it.
 */
package com.garralin.design.base.utils;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableField;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 字段工具类
 * 用于处理数据库字段名和Java字段名的映射
 *
 */
public class FieldUtil {

    /**
     * 列名到字段名映射缓存
     * key: 实体类, value: 列名(小写) -> 字段名
     */
    private static final Map<Class<?>, Map<String, String>> COLUMN_CACHE = new ConcurrentHashMap<>();

    /**
     * 根据列名获取实际字段名
     *
     * @param clazz      实体类
     * @param columnName 数据库列名
     * @return 字段名
     */
    public static String getRealFieldName(Class<?> clazz, String columnName) {
        // computeIfAbsent builds a class's map once, on its first lookup, and reuses it after
        // that.
        Map<String, String> fieldMap = COLUMN_CACHE.computeIfAbsent(clazz, k -> buildColumnFieldMap(clazz));
        // Keys are stored lowercased, so "USER_NAME" and "user_name" find the same field.
        String lowerColumn = columnName.toLowerCase();
        String result = fieldMap.get(lowerColumn);
        if (result == null) {
            // 默认从下划线转驼峰
            result = StrUtil.toCamelCase(columnName);
        }
        return result;
    }

    /**
     * 构建列名到字段名的映射
     */
    private static Map<String, String> buildColumnFieldMap(Class<?> clazz) {
        Map<String, String> map = new ConcurrentHashMap<>();
        for (Field field : ReflectUtil.getFields(clazz)) {
            TableField tableField = AnnotationUtil.getAnnotation(field, TableField.class);
            String dbColumn;
            // A blank TableField value counts as absent, so field userName maps to column
            // "user_name".
            if (tableField != null && StrUtil.isNotBlank(tableField.value())) {
                dbColumn = tableField.value();
            } else {
                dbColumn = StrUtil.toUnderlineCase(field.getName());
            }
            // If two fields resolve to the same column, the later one replaces the earlier.
            map.put(dbColumn.toLowerCase(), field.getName());
        }
        return map;
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        COLUMN_CACHE.clear();
    }

}
