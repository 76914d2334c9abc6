/*
 * Decrypts configured columns in query results as a MyBatis plugin on
 * ResultSetHandler.handleResultSets, after the real query has produced its rows. It reads the
 * MappedStatement and the executed SQL from the handler by reflection. It parses that SQL with
 * JSqlParser and matches the FROM and JOIN tables against the configured encrypted tables. It maps
 * selected columns to their output keys, then writes plaintext back into each Map row or entity
 * row in place. Remote mode sends all values of one result in a single batch call; other modes
 * decrypt one value at a time. Skipped or failed cases return the rows as they came.
 */
package com.garralin.design.base.interceptor;

import cn.hutool.core.annotation.AnnotationUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.garralin.design.base.config.EncryptionProperties;
import com.garralin.design.base.service.EncryptionService;

import java.lang.reflect.Field;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;

import org.apache.ibatis.executor.resultset.ResultSetHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 结果集解密拦截器
 */
@Slf4j
@Component
@Intercepts(@Signature(type = ResultSetHandler.class, method = "handleResultSets", args = {Statement.class}))
@ConditionalOnProperty(name = "encryption.init-mode", matchIfMissing = true)
public class ResultDecryptInterceptor implements Interceptor {

    // Performs the actual decryption: decrypt for a single value, batchDecrypt for the remote
    // batch path.
    @Autowired
    private EncryptionService encryptionService;
    // Supplies the global enabled flag, the mode string and the list of table and column configs
    // that decide what gets decrypted.
    @Autowired
    private EncryptionProperties properties;

    // Holds one pending value during a batch: the row it came from, the ciphertext, and where to
    // write the plaintext back. Each constructor sets either field (for entity rows) or mapKey
    // (for Map rows), and the writeback checks field first.
    private static class DecryptContext {
        Object target;
        Field field;
        String mapKey;
        String cipherValue;

        DecryptContext(Object target, Field field, String cipherValue) {
            this.target = target;
            this.field = field;
            this.cipherValue = cipherValue;
        }

        DecryptContext(Object target, String mapKey, String cipherValue) {
            this.target = target;
            this.mapKey = mapKey;
            this.cipherValue = cipherValue;
        }
    }

    // Runs the query first, then filters out cases with nothing to decrypt before any parsing, so
    // scalar, count and non-configured queries cost almost nothing.
    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // 1. 执行原始的 SQL 查询
        Object result = invocation.proceed();

        // Decryption works on the returned rows, so proceed must run before this check; with
        // encryption disabled, rows pass through unchanged.
        if (result == null || !properties.getEncrypt().isEnabled()) {
            return result;
        }

        // 快速跳过基础类型结果集
        if (result instanceof Number || result instanceof CharSequence) return result;
        // Only the first element is inspected, so a list such as the ids from a single-column
        // select is returned untouched as a whole.
        if (result instanceof List) {
            List<?> list = (List<?>) result;
            if (!list.isEmpty() && (list.get(0) instanceof Number || list.get(0) instanceof CharSequence)) {
                return result;
            }
        }

        // 跳过其他通用系统结果集 (如 Map 和 Date / Primitive 等通用系统类)
        // 注意：特定的 Mapper 如果返回 Map，且我们要解密其中的敏感字段，我们将单独处理 Map
        // 而不是在这一行放行所有的 Map！
        if (!(result instanceof List) && !(result instanceof Map) && isSimpleType(result.getClass())) {
            // Reached for a single non-List, non-Map result of a simple type per isSimpleType,
            // such as a Date or a String.
            return result;
        }

        MappedStatement ms = getMappedStatement(invocation.getTarget());
        // Statements whose id ends in _mpCount are the count queries that MyBatis-Plus pagination
        // adds, which return a number and need no decryption.
        if (ms == null || ms.getId().endsWith("_mpCount")) {
            return result;
        }

        // 提取 SQL
        String sql = null;
        // 1) 尝试从 ResultSetHandler 反射获取 boundSql
        BoundSql boundSql = getBoundSqlFromHandler(invocation.getTarget());
        // The handler's own BoundSql holds the SQL as executed, including any dynamic parts
        // resolved from the real parameters.
        if (boundSql != null) {
            sql = boundSql.getSql();
        } else {
            // 2) 最后兜底（可能失败）
            try {
                // The fallback builds the SQL with an empty parameter map; if that throws, the
                // rows are returned undecrypted and only a warning is logged.
                sql = ms.getBoundSql(new HashMap<>()).getSql();
            } catch (Exception e) {
                log.warn("解密拦截器兜底获取 BoundSql 失败: {}", e.getMessage());
                return result;
            }
        }
        if (StrUtil.isBlank(sql)) return result;

        // Compared ignoring case, so "REMOTE" also selects the batch path.
        boolean isRemoteMode = "remote".equalsIgnoreCase(properties.getMode());

        try {
            // Only a single plain SELECT is handled; non-select statements or set operations such
            // as UNION return the rows unchanged.
            net.sf.jsqlparser.statement.Statement stmt = CCJSqlParserUtil.parse(sql);
            if (!(stmt instanceof Select)) return result;
            Select select = (Select) stmt;
            if (!(select.getSelectBody() instanceof PlainSelect)) return result;
            PlainSelect plainSelect = (PlainSelect) select.getSelectBody();

            // 1. 容错性拦截：提取底层所有的真实的表名（不带别名）
            Set<String> sqlTableNames = extractAllTableNames(plainSelect);

            // 2. 判断该查询是否是我们重点关注的业务表
            List<EncryptionProperties.EncryptTableConfig> matchedTables = properties.getEncrypt().getTables()
                    .stream()
                    .filter(t -> sqlTableNames.contains(t.getTableName().toLowerCase()))
                    .collect(Collectors.toList());

            // Both sides are lowercased, and quotes are stripped from the SQL names, so a
            // configured "T_User" matches `t_user` in the query.
            if (matchedTables.isEmpty()) return result; // 根本不是我们关注的表，直接放行

            // 3. 提取该 SQL 中所有的 输出列名 -> 输出别名
            Map<String, String> columnToAliasMap = extractColumnAliasMap(plainSelect.getSelectItems());

            // 4. 获取处理结果集，进行高效解密
            List<Object> resultList = resolveResultList(result);
            // A Page-like result with an empty records list, or an empty list, leaves nothing to
            // do.
            if (resultList.isEmpty()) return result;

            // 5. 根据模式选择处理方式
            if (isRemoteMode) {
                // Remote 模式批量解密
                decryptResultListBatch(resultList, matchedTables, columnToAliasMap);
            } else {
                // 非 Remote 模式逐条解密
                for (Object obj : resultList) {
                    // Null rows and scalar rows have no columns to decrypt.
                    if (obj == null || obj instanceof Number || obj instanceof CharSequence) continue;

                    // Map rows are keyed by output column names, so the key is found through the
                    // SELECT aliases rather than through class metadata.
                    if (obj instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) obj;
                        for (EncryptionProperties.EncryptTableConfig table : matchedTables) {
                            for (EncryptionProperties.EncryptColumnConfig col : table.getColumns()) {
                                // Lookup order is the alias of the cipher column, then the alias
                                // of the plain column, then guessed key forms; e.g. with
                                // cipherColumn phone_cipher and "SELECT phone_cipher AS phone",
                                // the map holds phone_cipher -> phone, so key "phone" is
                                // decrypted.
                                String targetKey = columnToAliasMap.get(col.getCipherColumn().toLowerCase());
                                if (targetKey == null) targetKey = columnToAliasMap.get(col.getPlainColumn().toLowerCase());
                                if (targetKey == null) targetKey = findMapKey(map, col.getPlainColumn());

                                if (targetKey != null && map.containsKey(targetKey)) decryptMap(map, targetKey);
                            }
                        }
                    } else {
                        // Entity rows ignore the SQL alias map and use only the plain column name,
                        // resolved to a Java field.
                        Class<?> clazz = obj.getClass();
                        for (EncryptionProperties.EncryptTableConfig table : matchedTables) {
                            // A row object is matched to a table by its @TableName value, or else
                            // by its simple class name as is or in underscore case. A DTO that
                            // matches neither is not decrypted.
                            if (isEntityOfTable(clazz, table)) {
                                // Columns whose field cannot be resolved on this class are skipped
                                // silently, so a class that maps only some configured columns
                                // still gets those decrypted.
                                for (EncryptionProperties.EncryptColumnConfig colConfig : table.getColumns()) {
                                    String fieldName = resolveFieldName(clazz, colConfig.getPlainColumn());
                                    if (fieldName != null && ReflectUtil.hasField(clazz, fieldName)) {
                                        decryptEntity(obj, fieldName);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or processing error ends decryption here; values already written back
            // before the error stay written, the rest remain ciphertext.
            log.error("JSqlParser 解析结果集 SQL 失败，安全降级跳过解密。原因: {}", e.getMessage(), e);
            return result;
        }

        return result;
    }

    // Works in two phases: collect every non-blank ciphertext with its write-back target across
    // all rows, then make one batchDecrypt call and write the results back, instead of one service
    // call per value.
    private void decryptResultListBatch(List<Object> resultList, List<EncryptionProperties.EncryptTableConfig> matchedTables, Map<String, String> columnToAliasMap) {
        List<DecryptContext> decryptContexts = new ArrayList<>();
        for (Object obj : resultList) {
            if (obj == null || obj instanceof Number || obj instanceof CharSequence) continue;

            if (obj instanceof Map) {
                Map<String, Object> map = (Map<String, Object>) obj;
                for (EncryptionProperties.EncryptTableConfig table : matchedTables) {
                    for (EncryptionProperties.EncryptColumnConfig col : table.getColumns()) {
                        String targetKey = columnToAliasMap.get(col.getCipherColumn().toLowerCase());
                        if (targetKey == null) targetKey = columnToAliasMap.get(col.getPlainColumn().toLowerCase());
                        if (targetKey == null) targetKey = findMapKey(map, col.getPlainColumn());

                        // Blank or null values are not collected, so they never reach the service
                        // and stay as they are.
                        if (targetKey != null && map.containsKey(targetKey)) {
                            Object val = map.get(targetKey);
                            if (val != null && StrUtil.isNotBlank(val.toString())) {
                                decryptContexts.add(new DecryptContext(obj, targetKey, val.toString()));
                            }
                        }
                    }
                }
            } else {
                Class<?> clazz = obj.getClass();
                for (EncryptionProperties.EncryptTableConfig table : matchedTables) {
                    if (isEntityOfTable(clazz, table)) {
                        for (EncryptionProperties.EncryptColumnConfig colConfig : table.getColumns()) {
                            String fieldName = resolveFieldName(clazz, colConfig.getPlainColumn());
                            if (fieldName != null && ReflectUtil.hasField(clazz, fieldName)) {
                                // The Field object is stored rather than its name, so the
                                // writeback needs no second lookup.
                                Field field = ReflectUtil.getField(clazz, fieldName);
                                Object val = ReflectUtil.getFieldValue(obj, field);
                                if (val != null && StrUtil.isNotBlank(val.toString())) {
                                    decryptContexts.add(new DecryptContext(obj, field, val.toString()));
                                }
                            }
                        }
                    }
                }
            }
        }

        // With nothing collected, the remote service is not called at all.
        if (decryptContexts.isEmpty()) return;

        // Remote 批量解密并回填
        Map<String, String> inDataMap = new HashMap<>();
        // Each value is keyed by its list index as a string; three contexts give keys "0", "1" and
        // "2", and the reply is matched back by the same keys.
        for (int i = 0; i < decryptContexts.size(); i++) {
            inDataMap.put(String.valueOf(i), decryptContexts.get(i).cipherValue);
        }
        
        // An exception from the batch call is not caught here and reaches the outer handler in
        // intercept, so nothing from this batch is written back.
        Map<String, String> outDataMap = encryptionService.batchDecrypt(inDataMap);
        
        for (int i = 0; i < decryptContexts.size(); i++) {
            DecryptContext ctx = decryptContexts.get(i);
            String plainValue = outDataMap.get(String.valueOf(i));
            
            // A key missing from the reply leaves that value as ciphertext.
            if (plainValue != null) {
                try {
                    if (ctx.field != null) {
                        ReflectUtil.setFieldValue(ctx.target, ctx.field, plainValue);
                    } else if (ctx.mapKey != null) {
                        Map<String, Object> map = (Map<String, Object>) ctx.target;
                        map.put(ctx.mapKey, plainValue);
                    }
                } catch (Exception e) {
                    // A failed writeback is logged at debug level only, and the remaining values
                    // are still written.
                    log.debug("批量解密回填失败: {}", e.getMessage());
                }
            }
        }
        log.debug("Remote批量解密完成，共处理 {} 条数据", decryptContexts.size());
    }

    /**
     * 提取 PlainSelect 主表及其联表中涉及的表名，去除反引号和双引号
     */
    private Set<String> extractAllTableNames(PlainSelect plainSelect) {
        // Only direct table references count; tables inside a subquery in FROM or JOIN are not
        // collected, so such queries may match no configured table.
        Set<String> tableNames = new HashSet<>();
        if (plainSelect.getFromItem() instanceof Table) {
            tableNames.add(cleanTableName(((Table) plainSelect.getFromItem()).getName()));
        }
        if (plainSelect.getJoins() != null) {
            plainSelect.getJoins().forEach(join -> {
                if (join.getRightItem() instanceof Table) {
                    tableNames.add(cleanTableName(((Table) join.getRightItem()).getName()));
                }
            });
        }
        return tableNames;
    }

    private String cleanTableName(String name) {
        if (name == null) return "";
        return name.replace("`", "").replace("\"", "").toLowerCase();
    }

    /**
     * 提取查询结果集的列名 -> 输出别名 映射关系
     */
    private Map<String, String> extractColumnAliasMap(List<?> selectItems) {
        // Only plain column expressions are mapped; functions, expressions and * are ignored.
        if (selectItems == null) return Collections.emptyMap();
        Map<String, String> aliasMap = new HashMap<>();
        for (Object itemObj : selectItems) {
            if (itemObj instanceof SelectExpressionItem) {
                SelectExpressionItem item = (SelectExpressionItem) itemObj;
                if (item.getExpression() instanceof Column) {
                    Column col = (Column) item.getExpression();
                    // The key is the unqualified column name in lowercase, and the value is the
                    // output key as written; e.g. "u.Phone AS mobile" gives phone -> mobile. A
                    // later item with the same column name replaces an earlier one.
                    String colName = col.getColumnName().toLowerCase();
                    // 优先拿 Alias 当 targetKey 请求
                    if (item.getAlias() != null && StrUtil.isNotBlank(item.getAlias().getName())) {
                        aliasMap.put(colName, item.getAlias().getName());
                    } else {
                        aliasMap.put(colName, col.getColumnName()); // fallback
                    }
                }
            }
        }
        return aliasMap;
    }

    /**
     * 判断是否为无需解密的简单类型：原始类型、数字、字符串、日期，以及字段很少的 java.* 类型
     */
    private boolean isSimpleType(Class<?> clazz) {
        // 原始类型、数字和字符串
        if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || CharSequence.class.isAssignableFrom(clazz)) return true;

        // JDBC 的常用系统返回类型
        if (Date.class.isAssignableFrom(clazz) || LocalDateTime.class.isAssignableFrom(clazz) || LocalDate.class.isAssignableFrom(clazz)) return true;

        // 如果是 java.util.xxx 或这种，且字段数非常少（说明大概率不是我们的业务 PO 实体），跳过解密
        if (clazz.getName().startsWith("java.") && ReflectUtil.getFields(clazz).length <= 2) {
            // Treats java.* classes with at most two fields, as counted by ReflectUtil.getFields,
            // as system values rather than rows.
            return true;
        }

        // Maps and classes outside java.* are not simple, so business rows continue on to
        // decryption.
        return false;
    }

    /**
     * 判断该实体类的 @TableName 是否真正映射到了我们配置的这张真实的 Table
     */
    private boolean isEntityOfTable(Class<?> clazz, EncryptionProperties.EncryptTableConfig table) {
        // A non-blank @TableName value decides alone and is compared ignoring case; the class-name
        // fallback below is not tried when it differs.
        TableName tableNameAnnotation = AnnotationUtil.getAnnotation(clazz, TableName.class);
        if (tableNameAnnotation != null && StrUtil.isNotBlank(tableNameAnnotation.value())) {
            return table.getTableName().equalsIgnoreCase(tableNameAnnotation.value());
        }
        // 未加 TableName 注解时，按 MyBatis-Plus 默认的类名驼峰转下划线（或类名本身）与表名比较（忽略大小写）
        return clazz.getSimpleName().equalsIgnoreCase(table.getTableName())
                || StringUtils.camelToUnderline(clazz.getSimpleName()).equalsIgnoreCase(table.getTableName());
    }

    /** 根据数据库列名，获取 Java 属性名: 使用注解或驼峰 */
    private String resolveFieldName(Class<?> clazz, String dbColumn) {
        // An explicit @TableField value wins over naming conventions; the column is matched
        // ignoring case.
        for (Field f : ReflectUtil.getFields(clazz)) {
            TableField tf = AnnotationUtil.getAnnotation(f, TableField.class);
            if (tf != null && StrUtil.isNotBlank(tf.value()) && tf.value().equalsIgnoreCase(dbColumn)) {
                return f.getName();
            }
        }
        // Without a matching annotation the column is converted to camel case, so "id_card_no"
        // becomes "idCardNo"; the caller still checks that the field exists.
        return StrUtil.toCamelCase(dbColumn);
    }

    /** JDBC 驱动在转存 Map 时可能会保留大写、下划线形式，依次尝试原名、大写和驼峰形式的 Key */
    private String findMapKey(Map<String, Object> map, String plainCol) {
        // For plain column "phone_no" the keys tried are "phone_no", then "PHONE_NO", then
        // "phoneNo"; null means none exists and the column is skipped.
        if (map.containsKey(plainCol)) return plainCol;
        if (map.containsKey(plainCol.toUpperCase())) return plainCol.toUpperCase();
        String camel = StrUtil.toCamelCase(plainCol);
        if (map.containsKey(camel)) return camel;
        return null;
    }

    // Decrypts one field in place; blank values are skipped, and on a decrypt failure the
    // ciphertext is kept and only a debug log is written.
    private void decryptEntity(Object obj, String fieldName) {
        try {
            Object val = ReflectUtil.getFieldValue(obj, fieldName);
            if (val != null && StrUtil.isNotBlank(val.toString())) {
                try {
                    String plain = encryptionService.decrypt(val.toString());
                    ReflectUtil.setFieldValue(obj, fieldName, plain);
                    log.debug("JSqlParser 结果集：字段 {} 解密成功", fieldName);
                } catch (Exception e) {
                    log.debug("JSqlParser 结果集：字段 {} 解密失败: {}", fieldName, e.getMessage());
                }
            }
        } catch (Exception e) {
            log.debug("读取字段 {} 失败: {}", fieldName, e.getMessage());
        }
    }

    // Same per-value rule as decryptEntity, but for a Map entry; on failure the entry keeps its
    // ciphertext.
    private void decryptMap(Map<String, Object> map, String key) {
        try {
            Object val = map.get(key);
            if (val != null && StrUtil.isNotBlank(val.toString())) {
                try {
                    map.put(key, encryptionService.decrypt(val.toString()));
                    log.debug("JSqlParser 结果集：Map key [{}] 解密成功", key);
                } catch (Exception e) {
                    log.debug("JSqlParser 结果集：Map key [{}] 解密失败: {}", key, e.getMessage());
                }
            }
        } catch (Exception e) {
            log.debug("读取 Map key {} 失败: {}", key, e.getMessage());
        }
    }

    // A list result is used directly; an object with a records list field, such as a page, yields
    // that list; any other object is wrapped as a one-row list, and its fields are still changed
    // in place.
    private List<Object> resolveResultList(Object result) {
        if (result instanceof List) return (List<Object>) result;
        try {
            Object records = ReflectUtil.getFieldValue(result, "records");
            if (records instanceof List) return (List<Object>) records;
        } catch (Exception e) {
        }
        return Collections.singletonList(result);
    }

    // Reads the handler's mappedStatement property through MyBatis MetaObject; any other target,
    // or a read failure, gives null and the result is returned undecrypted.
    private MappedStatement getMappedStatement(Object target) {
        try {
            if (!(target instanceof ResultSetHandler)) return null;
            return (MappedStatement) SystemMetaObject.forObject(target).getValue("mappedStatement");
        } catch (Exception e) {
            log.warn("获取 MappedStatement 失败: {}", e.getMessage());
            return null;
        }
    }

    /**
     * 通过反射尝试获取 ResultSetHandler 内部的 boundSql，获取不到时返回 null
     */
    private BoundSql getBoundSqlFromHandler(Object target) {
        try {
            if (!(target instanceof ResultSetHandler)) {
                return null;
            }
            // MetaObject gives access to the handler's boundSql property; without a getter, null
            // sends intercept to its fallback.
            MetaObject metaObject = SystemMetaObject.forObject(target);
            if (!metaObject.hasGetter("boundSql")) {
                return null;
            }
            return (BoundSql) metaObject.getValue("boundSql");
        } catch (Exception e) {
            log.debug("反射从 ResultSetHandler 获取 boundSql 失败: {}", e.getMessage());
            return null;
        }
    }
}
