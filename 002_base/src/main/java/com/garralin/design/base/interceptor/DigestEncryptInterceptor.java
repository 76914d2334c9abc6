/*
 * Rewrites SQL while MyBatis prepares a statement, so that configured tables write and query
 * cipher and HMAC-digest columns in place of, or beside, plaintext columns. intercept parses the
 * SQL with JSqlParser and hands INSERT, UPDATE and SELECT to processInsert, processUpdate or
 * processSelect. Those methods change the syntax tree and the BoundSql parameter mappings in
 * place, and intercept then writes the printed tree back into the BoundSql. While renaming WHERE
 * columns, the code records which plaintext column each `?` belongs to, and encryptQueryParams
 * uses that record to bind ciphertext through additional parameters. Table settings come from
 * EncryptionProperties, and the set of table names to look for is built lazily once. Parse errors
 * and SELECT rewrite errors fall back to the original SQL, while INSERT and UPDATE rewrite errors
 * are rethrown.
 */
package com.garralin.design.base.interceptor;

import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.garralin.design.base.config.EncryptionProperties;
import com.garralin.design.base.service.EncryptionService;
import com.garralin.design.base.utils.FieldUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.JdbcParameter;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.ItemsList;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.update.Update;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 加密/安全摘要写入拦截器（MyBatis Interceptor）。
 *
 * <h2>拦截范围</h2>
 * <ul>
 *   <li>对所有含 {@code concernedTables} 中表名的 INSERT/UPDATE 语句：</li>
 *   <li> &nbsp; - <b>摘要表（digest）</b>：注入 {@code digestColumn} HMAC 摘要值（不可逆）</li>
 *   <li> &nbsp; - <b>加密表（encrypt）</b>：注入 {@code cipherColumn} 加密密文</li>
 *   <li> &nbsp; - 若 {@code writePlainColumn=false}：同时从 SQL 中删去明文原始字段</li>
 *   <li>对所有含 {@code concernedTables} 中表名的 UPDATE/SELECT 语句：</li>
 *   <li> &nbsp; - 将 WHERE（及 SELECT 中同名字段）的明文字段替换为对应的密文/摘要/LIKE 列名</li>
 * </ul>
 *
 * <p>SQL 解析或查询改写出现异常时，降级为原 SQL 透传，错误以 ERROR 级别记录；INSERT/UPDATE 改写异常则抛出。</p>
 */
@Intercepts({
        // Hooks StatementHandler.prepare(Connection, Integer), so the BoundSql is already built
        // when intercept runs and its SQL text is read only after intercept returns.
        @Signature(type = StatementHandler.class, method = "prepare", args = {Connection.class, Integer.class})
})
@Component
@ConditionalOnProperty(name = "encryption.init-mode", havingValue = "interceptor", matchIfMissing = true)
public class DigestEncryptInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(DigestEncryptInterceptor.class);

    // Supplies encrypt() for cipher values and hmac() for digest values; both are called once per
    // value being written or queried.
    private final EncryptionService encryptionService;
    // Holds the digest and encrypt switches and per-table column settings; every lookup in this
    // class reads it directly, except the cached table-name set.
    private final EncryptionProperties props;

    /**
     * 惰性缓存，保证线程安全。
     */
    private volatile Set<String> concernedTableNames;

    public DigestEncryptInterceptor(EncryptionService encryptionService, EncryptionProperties props) {
        this.encryptionService = encryptionService;
        this.props = props;
    }

    @Override
    public Object plugin(Object target) {
        // Plugin.wrap proxies only targets whose type matches the @Intercepts signature, so only
        // StatementHandler instances reach intercept.
        return Plugin.wrap(target, this);
    }

    @Override
    public void setProperties(Properties properties) {
        // 无静态配置需要从插件属性注入
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // 如果既不开启摘要也不开启加密，则直接放行
        if (!props.getDigest().isEnabled() && !props.getEncrypt().isEnabled()) {
            return invocation.proceed();
        }

        StatementHandler statementHandler = (StatementHandler) invocation.getTarget();
        // The MetaObject lets getMsId and getConfiguration read the nested path
        // delegate.mappedStatement, which exists when the handler wraps a delegate.
        MetaObject metaObject = SystemMetaObject.forObject(statementHandler);

        BoundSql boundSql = statementHandler.getBoundSql();
        String originalSql = boundSql.getSql();

        // containsConcernedTable is a case-insensitive substring test on the raw SQL; a hit only
        // means the statement is parsed, and the per-table lookups later decide whether anything
        // changes.
        if (StrUtil.isBlank(originalSql) || !containsConcernedTable(originalSql)) {
            return invocation.proceed();
        }

        // 获取当前 MappedStatement 的 ID，用于判定是否为 MyBatis-Plus 的分页 Count 查询
        String msId = getMsId(metaObject);
        // isMpCount only stops processSelect from rewriting the projection; the WHERE clause of a
        // count statement is still rewritten so it filters the same rows as the page query.
        boolean isMpCount = msId != null && msId.endsWith("_mpCount");

        // May be null when the reflection path is missing; processInsert then injects no columns.
        Configuration configuration = getConfiguration(metaObject);

        // Declared outside the try so the catch block can tell whether the failing statement was
        // an INSERT or UPDATE.
        Statement stmt = null;
        try {
            // 🔧 1. 使用 JSqlParser 将原始 SQL 解析为语法树节点
            stmt = CCJSqlParserUtil.parse(originalSql);
            Object parameter = boundSql.getParameterObject();
            boolean isModified = false;
            // 辅助映射：记录 WHERE 条件中每个参数占位符属于哪个列
            List<String> paramIndexToColumnMap = new ArrayList<>();

            // Only INSERT, UPDATE and SELECT are handled; any other statement type leaves
            // isModified false and runs unchanged. paramIndexToColumnMap is filled only while
            // UPDATE and SELECT WHERE clauses are rewritten.
            if (stmt instanceof Insert) {
                isModified = processInsert((Insert) stmt, parameter, boundSql, configuration);
            } else if (stmt instanceof Update) {
                // The live JDBC connection is passed so processUpdate can read current values of
                // digest source columns that the SET clause leaves out.
                isModified = processUpdate((Update) stmt, parameter, boundSql, configuration, paramIndexToColumnMap,
                        (Connection) invocation.getArgs()[0]);
            } else if (stmt instanceof Select) {
                isModified = processSelect((Select) stmt, isMpCount, parameter, boundSql, paramIndexToColumnMap);
            }

            if (isModified) {
                // The SQL text is printed before parameters are re-bound; encryptQueryParams
                // changes only parameter values and mappings, never the tree.
                String newSql = stmt.toString();
                
                // 🧹 2. 处理查询条件参数加密
                if (stmt instanceof Select || stmt instanceof Update) {
                    // Configs are matched by substring against the whole original SQL, so the
                    // plaintext-to-config map can include columns of every configured table named
                    // anywhere in the statement.
                    List<EncryptionProperties.EncryptTableConfig> configs = findAllMatchingEncryptConfigs(originalSql);
                    encryptQueryParams(parameter, configs, boundSql, paramIndexToColumnMap, configuration);
                }

                // 🔄 3. 将重写后的 SQL 反向赋值给 BoundSql
                MetaObject boundSqlMeta = SystemMetaObject.forObject(boundSql);
                // BoundSql offers no setter for its SQL, so the private field is overwritten
                // through MetaObject; prepare then builds the JDBC statement from the rewritten
                // text.
                boundSqlMeta.setValue("sql", newSql);
                log.debug("JSqlParser \u52a0\u5bc6\u62e6\u622a\u5668\uff1aSQL \u6539\u5199\u6210\u529f\u3002\u65b0 SQL: {}", newSql);
            }

        } catch (JSQLParserException e) {
            // The BoundSql is untouched at this point, so proceed() below runs the original SQL.
            log.error("JSqlParser \u89e3\u6790 SQL \u5931\u8d25\uff0c\u5b89\u5168\u964d\u7ea7\u6267\u884c\u539f SQL\u3002\u9519\u8bef\u539f\u56e0: {}", e.getMessage());
        } catch (Exception e) {
            // INSERT/UPDATE 改写失败时不执行原 SQL，否则明文会不带密文与摘要写入
            if (stmt instanceof Insert || stmt instanceof Update) {
                // stmt is non-null only after a successful parse, so this branch covers rewrite
                // errors, including SQLException from the stored-value read in processUpdate.
                throw e;
            }
            log.error("JSqlParser \u6539\u5199 SQL \u5f02\u5e38\uff0c\u5b89\u5168\u964d\u7ea7\u6267\u884c\u539f SQL\u3002\u9519\u8bef\u539f\u56e0: {}", e.getMessage(), e);
        }

        // Reached after a successful rewrite and after any logged fallback alike.
        return invocation.proceed();
    }

    // =========================================================================
    // INSERT 处理
    // =========================================================================

    private boolean processInsert(Insert insert, Object parameter, BoundSql boundSql, Configuration conf) {
        // Works on a single-row INSERT with an explicit column list. Values are read by reflection
        // from the parameter object, and getVal yields null for a Map parameter, so a Map-based
        // insert injects nothing. Returns true only when the tree and mappings were changed.
        String tableName = extractTableNameFromTable(insert.getTable());
        if (tableName == null) return false;

        List<EncryptionProperties.EncryptTableConfig> encryptConfigs = findEncryptConfigs(tableName);
        List<EncryptionProperties.TableFieldConfig> digestConfigs = findDigestConfigs(tableName);

        if (encryptConfigs.isEmpty() && digestConfigs.isEmpty()) return false;

        List<Column> columns = insert.getColumns();
        // An INSERT without a column list has no names to match against the config, so it is left
        // alone.
        if (columns == null) return false;

        ItemsList itemsList = insert.getItemsList();
        // Multi-row VALUES and INSERT ... SELECT do not give an ExpressionList, so only a single
        // VALUES row is rewritten.
        if (!(itemsList instanceof ExpressionList)) {
            log.debug("INSERT VALUES \u8868\u8fbe\u5f0f\u7c7b\u578b\u4e0d\u652f\u6301\uff08\u975e ExpressionList\uff09\uff0c\u8df3\u8fc7\u6539\u5199");
            return false;
        }

        ExpressionList expressionList = (ExpressionList) itemsList;
        // Both lists are local copies; removals and additions are made on them and written back
        // together at the end of the method.
        List<Expression> expressions = new ArrayList<>(expressionList.getExpressions());
        List<ParameterMapping> mappings = new ArrayList<>(boundSql.getParameterMappings());
        // Insertion order is kept so the appended columns, `?` markers and mappings line up one to
        // one.
        Map<String, String> dynamicInjectParams = new LinkedHashMap<>();

        // Keyed by lowercase plaintext column, so the digest loop below can hash the ciphertext of
        // a field in place of its plaintext.
        Map<String, String> encryptedValues = new HashMap<>();
        Set<String> plainColumnsToRemove = new HashSet<>();

        // 对加密表要处理所有的加密字段
        for (EncryptionProperties.EncryptTableConfig t : encryptConfigs) {
            for (EncryptionProperties.EncryptColumnConfig col : t.getColumns()) {
                Object val = getVal(parameter, col.getPlainColumn());
                if (val != null) {
                    String enc = encryptionService.encrypt(val.toString());
                    dynamicInjectParams.put(col.getCipherColumn(), enc);
                    encryptedValues.put(col.getPlainColumn().toLowerCase(), enc);
                    // 如果配置了不写明文字段，则从 SQL 字段列表中删去
                    if (!props.getEncrypt().isWritePlainColumn()) {
                        plainColumnsToRemove.add(col.getPlainColumn().toLowerCase());
                    }
                    
                    if (StrUtil.isNotBlank(col.getLikeQueryColumn())) {
                        // INSERT 时暂不生成 LIKE 加密列
                    }
                }
            }
        }

        // 对摘要表要处理所有的摘要字段
        for (EncryptionProperties.TableFieldConfig c : digestConfigs) {
            // The digest input joins each source column's value in configured order with no
            // separator, and a null source adds nothing. Example: sources [name, phone], where
            // name is encrypted to "X1" and phone is 138, give hmac("X1138").
            StringBuilder combined = new StringBuilder();
            for (String col : c.getColumns()) {
                // 已加密的字段使用密文参与摘要计算
                String encVal = encryptedValues.get(col.toLowerCase());
                if (encVal != null) {
                    combined.append(encVal);
                } else {
                    Object val = getVal(parameter, col);
                    if (val != null) {
                        combined.append(val.toString());
                    }
                }
            }
            // When every source is null the digest column is not written at all.
            if (combined.length() > 0) {
                dynamicInjectParams.put(c.getDigestColumn(), encryptionService.hmac(combined.toString()));
            }
        }
        // With nothing to add or remove, the statement is reported unchanged and runs as written.
        if (dynamicInjectParams.isEmpty() && plainColumnsToRemove.isEmpty()) return false;

        // 同步删掉 SQL 中与明文字段对应的列及其占位符（仅在不需要写明文时执行）
        for (int i = columns.size() - 1; i >= 0; i--) {
            String colName = columns.get(i).getColumnName().toLowerCase();
            if (plainColumnsToRemove.contains(colName)) {
                // 参数映射只对应 ? 占位符：按本列之前的 ? 个数定位，字面量或函数值不占映射
                int questionIdx = 0;
                // Example: columns (a, b, c) with values (?, NOW(), ?); removing c counts one `?`
                // before it, so mapping index 1 is the one dropped.
                for (int j = 0; j < i; j++) {
                    if (expressions.get(j) instanceof JdbcParameter) questionIdx++;
                }
                columns.remove(i);
                // A mapping is dropped only when the removed value was itself a `?`; a literal or
                // function value has no mapping.
                if (expressions.remove(i) instanceof JdbcParameter && questionIdx < mappings.size()) {
                    mappings.remove(questionIdx);
                }
            }
        }

        // 注入目标字段
        if (conf != null) {
            // Each injected column gets a new `?`, a String mapping whose property is the column
            // name, and an additional parameter holding the value under that same name. Appending
            // the mapping last matches the `?` appended last in VALUES.
            dynamicInjectParams.forEach((k, v) -> {
                columns.add(new Column(k));
                expressions.add(new JdbcParameter());
                mappings.add(new ParameterMapping.Builder(conf, k, String.class).build());
                boundSql.setAdditionalParameter(k, v);
            });
        }

        // Writes the edited values back into the tree. The mapping list is cleared and refilled
        // rather than replaced, so the BoundSql keeps its own list instance.
        expressionList.setExpressions(expressions);
        List<ParameterMapping> existingMappings = boundSql.getParameterMappings();
        existingMappings.clear();
        existingMappings.addAll(mappings);
        
        return true;
    }

    // =========================================================================
    // UPDATE 处理
    // =========================================================================

    /**
     * 处理 UPDATE 语句。
     * <ul>
     *   <li>SET 侧：为加密字段注入密文列，为摘要表注入摘要列</li>
     *   <li>若 {@code writePlainColumn=false}：删去 SET 中的明文字段及其参数映射</li>
     *   <li>WHERE 侧同步替换字段名（明文列名 → 密文/摘要/LIKE 列名）</li>
     * </ul>
     */
    private boolean processUpdate(Update update, Object parameter, BoundSql boundSql,
                                   Configuration conf, List<String> paramIndexToColumnMap, Connection connection) throws SQLException {
        // Field values come from the unwrapped entity, and the connection is used only by
        // readStoredDigestSources. The final mappings are the kept and new SET mappings followed
        // by the untouched WHERE mappings. Returns true when SET or WHERE was changed.
        String tableName = extractTableNameFromTable(update.getTable());
        if (tableName == null) return false;

        List<EncryptionProperties.EncryptTableConfig> encryptConfigs = findEncryptConfigs(tableName);
        List<EncryptionProperties.TableFieldConfig> digestConfigs = findDigestConfigs(tableName);

        if (encryptConfigs.isEmpty() && digestConfigs.isEmpty()) return false;

        // Columns and expressions are parallel lists, where index i of each forms one SET
        // assignment; both are edited in place.
        List<Column> columns = update.getColumns();
        List<Expression> expressions = update.getExpressions();
        // MyBatis keeps mappings in `?` order, so all SET mappings come before all WHERE mappings;
        // the split further down relies on this.
        List<ParameterMapping> originalMappings = boundSql.getParameterMappings();

        if (columns == null || expressions == null) return false;

        Map<String, String> dynamicInjectParams = new LinkedHashMap<>();

        // ── 1. 处理加密字段与普通摘要字段 ─────────────────────────────────────
        // 暂存已加密的值，供后面生成摘要使用
        Map<String, String> encryptedValues = new HashMap<>();
        Set<String> plainColumnsToRemove = new HashSet<>();

        // For a Map parameter, the entity is taken from the first of the keys "et", "param1" or
        // "entity"; otherwise the parameter itself is used.
        Object realEntity = unwrapEntity(parameter);

        for (EncryptionProperties.EncryptTableConfig t : encryptConfigs) {
            for (EncryptionProperties.EncryptColumnConfig col : t.getColumns()) {
                // 参数可能是 Map 包装，从解封出来的实体读取字段值
                Object val = getVal(realEntity, col.getPlainColumn());
                if (val != null) {
                    String enc = encryptionService.encrypt(val.toString());
                    dynamicInjectParams.put(col.getCipherColumn(), enc);
                    encryptedValues.put(col.getPlainColumn().toLowerCase(), enc);
                    if (!props.getEncrypt().isWritePlainColumn()) {
                        plainColumnsToRemove.add(col.getPlainColumn().toLowerCase());
                    }
                    
                    if (StrUtil.isNotBlank(col.getLikeQueryColumn())) {
                        // UPDATE 时暂不生成 LIKE 加密列
                    }
                }
            }
        }

        // 对摘要表统一生成摘要字段，优先读取同次更新中已加密的值，避免用明文字段计算；
        // 未在本次 SET 中的源列取库中现值，行无法按主键定位时不写摘要，免得以部分列的摘要覆盖
        Set<String> setColumns = columns.stream().map(c -> c.getColumnName().toLowerCase()).collect(Collectors.toSet());
        for (EncryptionProperties.TableFieldConfig c : digestConfigs) {
            // stored maps lowercase source names to current database values, which are cipher
            // column values for encrypted sources.
            Map<String, Object> stored = readStoredDigestSources(connection, tableName, c, setColumns, realEntity);
            if (stored == null) continue;
            StringBuilder combined = new StringBuilder();
            for (String col : c.getColumns()) {
                String encVal = encryptedValues.get(col.toLowerCase());
                if (encVal != null) {
                    combined.append(encVal);
                } else {
                    // A source that is in SET but null on the entity adds nothing to the digest
                    // input.
                    Object val = setColumns.contains(col.toLowerCase()) ? getVal(realEntity, col) : stored.get(col.toLowerCase());
                    if (val != null) {
                        combined.append(val.toString());
                    }
                }
            }
            if (combined.length() > 0) {
                dynamicInjectParams.put(c.getDigestColumn(), encryptionService.hmac(combined.toString()));
            }
        }

        // The UPDATE stays unchanged only when there is nothing to inject, nothing to remove and
        // no WHERE column to rename. The WHERE check must run here, before modifyWhereExpression
        // renames columns.
        if (dynamicInjectParams.isEmpty() && plainColumnsToRemove.isEmpty()
                && (update.getWhere() == null || !isWhereExpressionModified(update.getWhere(), tableName))) {
            log.debug("Update \u8bed\u53e5\uff1a\u672a\u63a2\u6d4b\u5230\u6709\u6548\u7684\u52a0\u5bc6\u6216\u6458\u8981\u5b57\u6bb5\u503c\uff0c\u8df3\u8fc7\u6539\u5199");
            return false;
        }

        // ── 2. 同步修整参数映射：删去不需要写盘的明文字段，并保留其余 `?` 占位符参数 ──
        int originalSetQuestions = 0;
        for (Expression expr : expressions) {
            if (expr instanceof JdbcParameter) originalSetQuestions++;
        }

        List<ParameterMapping> setMappings = new ArrayList<>(originalMappings.subList(0, Math.min(originalSetQuestions, originalMappings.size())));
        List<ParameterMapping> whereMappings = new ArrayList<>(originalMappings.subList(Math.min(originalSetQuestions, originalMappings.size()), originalMappings.size()));

        List<ParameterMapping> newSetMappings = new ArrayList<>();
        int questionIdx = 0;

        // 先标记要删除的下标集合，倒序删除（防漂移）
        List<Integer> removeIndices = new ArrayList<>();
        // questionIdx moves through the SET mappings in step with the `?` values. A removed
        // plaintext column skips its mapping, and a kept one copies it. Example: SET phone=?,
        // name=? with phone removed copies only the mapping at index 1.
        for (int i = 0; i < columns.size(); i++) {
            String colName = columns.get(i).getColumnName().toLowerCase();
            boolean hasQuestion = expressions.get(i) instanceof JdbcParameter;

            if (plainColumnsToRemove.contains(colName)) {
                removeIndices.add(i);
                if (hasQuestion) {
                    questionIdx++;
                }
            } else {
                if (hasQuestion && questionIdx < setMappings.size()) {
                    newSetMappings.add(setMappings.get(questionIdx));
                    questionIdx++;
                }
            }
        }

        // Indexes were gathered in ascending order, so removing from the end keeps the rest valid.
        for (int i = removeIndices.size() - 1; i >= 0; i--) {
            int idx = removeIndices.get(i);
            columns.remove(idx);
            expressions.remove(idx);
        }

        // 追加动态注入参数
        if (!dynamicInjectParams.isEmpty()) {
            // Injected assignments go at the end of SET, so their mappings follow the kept SET
            // mappings and come before the WHERE mappings.
            dynamicInjectParams.forEach((k, v) -> {
                columns.add(new Column(k));
                expressions.add(new JdbcParameter());
                if (conf != null) {
                    newSetMappings.add(new ParameterMapping.Builder(conf, k, String.class).build());
                }
                boundSql.setAdditionalParameter(k, v);
            });
        }

        // 將 SET 映射在前，WHERE 映射在后，重構 parameterMappings 清單
        List<ParameterMapping> finalMappings = new ArrayList<>(newSetMappings);
        finalMappings.addAll(whereMappings);

        // Refills the BoundSql's own list instance instead of replacing it.
        List<ParameterMapping> existingMappings = boundSql.getParameterMappings();
        existingMappings.clear();
        existingMappings.addAll(finalMappings);

        // ── 3. 同步修整 WHERE 子句字段名 ──────────────────────────────
        if (update.getWhere() != null) {
            Expression oldWhere = update.getWhere();
            // Renames WHERE columns in place and records each `?` under its numbering in the
            // original SQL.
            Expression newWhere = modifyWhereExpression(oldWhere, tableName, paramIndexToColumnMap);
            if (newWhere != oldWhere) {
                update.setWhere(newWhere);
            }
            // WHERE 参数按原 SQL 序号记录，平移到重建后的 SET 参数之后
            paramIndexToColumnMap.subList(0, Math.min(originalSetQuestions, paramIndexToColumnMap.size())).clear();
            // Example: two SET `?` originally, one plaintext column removed, a cipher and a digest
            // column added, giving 3 new SET mappings. A WHERE `?` recorded at index 2 moves to
            // index 3 after the first two entries are dropped and three nulls are inserted.
            paramIndexToColumnMap.addAll(0, Collections.nCopies(newSetMappings.size(), null));
        }
        
        return true;
    }

    /**
     * 读取摘要源列中未在本次 SET 中出现的列的库中现值（加密列读其密文列），按实体主键定位。
     * 无需读取时返回空 Map，无法定位到行时返回 null。
     */
    private Map<String, Object> readStoredDigestSources(Connection connection, String tableName,
            EncryptionProperties.TableFieldConfig c, Set<String> setColumns, Object entity) throws SQLException {
        // Digest sources absent from SET are the only ones read back. When there are none, an
        // empty map is returned and the caller uses entity values alone.
        List<String> missing = c.getColumns().stream().filter(col -> !setColumns.contains(col.toLowerCase())).collect(Collectors.toList());
        Map<String, Object> stored = new HashMap<>();
        if (missing.isEmpty()) return stored;
        // The row key is read from the MyBatis-Plus key property when the configured key column
        // equals the entity's TableInfo key column. Otherwise it is read from the field resolved
        // for that column name. TableInfoHelper gives null for an unregistered class.
        TableInfo info = entity == null ? null : TableInfoHelper.getTableInfo(entity.getClass());
        Object id = info != null && c.getPrimaryKeyColumn().equalsIgnoreCase(info.getKeyColumn())
                ? ReflectUtil.getFieldValue(entity, info.getKeyProperty()) : getVal(entity, c.getPrimaryKeyColumn());
        // Returning null makes the caller skip this digest, so no digest is built from only part
        // of its sources.
        if (id == null || connection == null) return null;
        // Encrypted sources are read from their cipher column through cipherColumnMap, keyed by
        // lowercase plaintext name, so stored input matches the ciphertext that processInsert
        // hashes. Other sources are read by their own name.
        String selectColumns = missing.stream().map(col -> c.getCipherColumnMap().getOrDefault(col.toLowerCase(), col))
                .collect(Collectors.joining(", "));
        // Runs on the same connection that MyBatis is preparing on, so the read sees the row as
        // the current transaction does.
        try (PreparedStatement ps = connection.prepareStatement(
                "SELECT " + selectColumns + " FROM " + tableName + " WHERE " + c.getPrimaryKeyColumn() + " = ?")) {
            ps.setObject(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                // A key with no matching row gives null, and the digest for this config is
                // skipped.
                if (!rs.next()) return null;
                // Result columns come back in the order of missing, so column i+1 belongs to
                // missing.get(i).
                for (int i = 0; i < missing.size(); i++) {
                    stored.put(missing.get(i).toLowerCase(), rs.getObject(i + 1));
                }
            }
        }
        return stored;
    }

    // =========================================================================
    // SELECT 处理
    // =========================================================================

    /**
     * 处理 SELECT 语句。
     * <ul>
     *   <li>精准字段映射（SELECT）：将明文字段透明映射回加密字段。</li>
     *   <li>WHERE 条件（递归处理）：处理 AND/OR 复合条件下的 EqualsTo/LikeExpression。</li>
     * </ul>
     */
    private boolean processSelect(Select select, boolean isMpCount, Object parameter, BoundSql boundSql, List<String> paramIndexToColumnMap) {
        // UNION and other non-PlainSelect bodies are not rewritten.
        if (select.getSelectBody() == null || !(select.getSelectBody() instanceof PlainSelect)) {
            return false;
        }
        PlainSelect plainSelect = (PlainSelect) select.getSelectBody();
        // Only a plain table in FROM counts as the main table; a subquery in FROM gives null, and
        // joined tables are not looked up.
        String tableName = extractMainTableName(plainSelect);
        if (tableName == null) {
            return false;
        }

        List<EncryptionProperties.EncryptTableConfig> encryptConfigs = findEncryptConfigs(tableName);
        List<EncryptionProperties.TableFieldConfig> digestConfigs = findDigestConfigs(tableName);

        if (encryptConfigs.isEmpty() && digestConfigs.isEmpty()) {
            return false;
        }

        boolean selectModified = false;
        // For count statements the projection is left as it is.
        if (!isMpCount && plainSelect.getSelectItems() != null) {
            selectModified = modifySelectItems(plainSelect.getSelectItems(), tableName);
        }

        boolean whereModified = false;
        if (plainSelect.getWhere() != null) {
            Expression oldWhere = plainSelect.getWhere();
            // 内部叶节点(如 EqualsTo)的 Column 名字会被就地改写，须在改写前判断
            whereModified = isWhereExpressionModified(oldWhere, tableName);
            // modifyWhereExpression returns the very node it was given for any non-null input, so
            // whereModified depends on the check made above.
            Expression newWhere = modifyWhereExpression(oldWhere, tableName, paramIndexToColumnMap);
            if (newWhere != oldWhere) {
                plainSelect.setWhere(newWhere);
                whereModified = true;
            }
        }

        return selectModified || whereModified;
    }

    /**
     * 就地修改 SELECT 投影字段：明文列替换为密文列。
     */
    private boolean modifySelectItems(List<SelectItem> selectItems, String tableName) {
        // Only encrypt configs are used; digest columns are never put into the projection.
        boolean modified = false;
        List<EncryptionProperties.EncryptTableConfig> configs = findEncryptConfigs(tableName);
        if (configs.isEmpty()) return false;

        // Lowercase plaintext name to cipher name; a name configured twice keeps the last cipher
        // column.
        Map<String, String> plainToCipherMap = new HashMap<>();
        configs.forEach(t -> t.getColumns().forEach(c -> {
            plainToCipherMap.put(c.getPlainColumn().toLowerCase(), c.getCipherColumn());
        }));

        for (SelectItem itemObj : selectItems) {
            // `*` and `t.*` items are not SelectExpressionItem, so they are skipped and SELECT *
            // is not rewritten.
            if (!(itemObj instanceof SelectExpressionItem)) {
                continue;
            }
            SelectExpressionItem item = (SelectExpressionItem) itemObj;
            if (item.getExpression() instanceof Column) {
                Column col = (Column) item.getExpression();
                String colName = col.getColumnName().toLowerCase();
                if (plainToCipherMap.containsKey(colName)) {
                    String cipherCol = plainToCipherMap.get(colName);
                    // 将密文字段赋给表达式，同时设置 Alias 为原来的明文字段
                    // 即 SELECT cipher_col AS plain_col
                    if (item.getAlias() == null) {
                        item.setAlias(new Alias(col.getColumnName(), true));
                    }
                    col.setColumnName(cipherCol);
                    modified = true;
                }
            }
        }
        return modified;
    }

    /**
     * 递归遍历由 AndExpression/OrExpression/Parenthesis 复合嵌套的 WHERE 条件树。
     */
    private Expression modifyWhereExpression(Expression whereExpr, String tableName, List<String> paramIndexToColumnMap) {
        // Recurses through AND, OR and parentheses and renames the column of EqualsTo and LIKE
        // leaves in place. IN, NOT, range comparisons and other nodes pass through unchanged.
        // Always returns the node it was given.
        if (whereExpr == null) {
            return null;
        }

        if (whereExpr instanceof AndExpression) {
            AndExpression and = (AndExpression) whereExpr;
            and.setLeftExpression(modifyWhereExpression(and.getLeftExpression(), tableName, paramIndexToColumnMap));
            and.setRightExpression(modifyWhereExpression(and.getRightExpression(), tableName, paramIndexToColumnMap));
            return and;
        }

        if (whereExpr instanceof OrExpression) {
            OrExpression or = (OrExpression) whereExpr;
            or.setLeftExpression(modifyWhereExpression(or.getLeftExpression(), tableName, paramIndexToColumnMap));
            or.setRightExpression(modifyWhereExpression(or.getRightExpression(), tableName, paramIndexToColumnMap));
            return or;
        }

        if (whereExpr instanceof Parenthesis) {
            Parenthesis p = (Parenthesis) whereExpr;
            p.setExpression(modifyWhereExpression(p.getExpression(), tableName, paramIndexToColumnMap));
            return p;
        }

        if (whereExpr instanceof EqualsTo) {
            EqualsTo equalsTo = (EqualsTo) whereExpr;
            // Only a column on the left side is handled, so `? = col` or `'x' = col` stays as
            // written.
            if (equalsTo.getLeftExpression() instanceof Column) {
                Column col = (Column) equalsTo.getLeftExpression();
                String plainCol = col.getColumnName();
                // 记录参数对应的列名
                if (equalsTo.getRightExpression() instanceof JdbcParameter) {
                    putParamColumn(paramIndexToColumnMap, (JdbcParameter) equalsTo.getRightExpression(), plainCol);
                }
                // 等值精确匹配：检查是否是加密字段或是摘要字段
                String cipherCol = getTargetCipherColumn(tableName, plainCol);
                if (cipherCol != null) {
                    col.setColumnName(cipherCol);
                    log.debug("JSqlParser \u6761\u4ef6\u7b49\u503c\u6539\u5199: {} -> {}", plainCol, cipherCol);
                } else {
                    String digestCipherCol = getTargetDigestColumn(tableName, plainCol);
                    if (digestCipherCol != null) {
                        col.setColumnName(digestCipherCol);
                        log.debug("JSqlParser \u6458\u8981\u6761\u4ef6\u7b49\u503c\u6539\u5199: {} -> {}", plainCol, digestCipherCol);
                    }
                }
            }
        } else if (whereExpr instanceof LikeExpression) {
            LikeExpression like = (LikeExpression) whereExpr;
            if (like.getLeftExpression() instanceof Column) {
                Column col = (Column) like.getLeftExpression();
                String plainCol = col.getColumnName();
                // 记录参数对应的列名
                if (like.getRightExpression() instanceof JdbcParameter) {
                    putParamColumn(paramIndexToColumnMap, (JdbcParameter) like.getRightExpression(), plainCol);
                }
                // 替换为 LIKE 查询专用列
                String likeCol = getTargetLikeColumn(tableName, plainCol);
                // Without a configured LIKE column the condition keeps the plaintext column, but
                // its `?` has already been recorded above.
                if (likeCol != null) {
                    col.setColumnName(likeCol);
                    log.debug("JSqlParser \u6761\u4ef6 LIKE \u6539\u5199: {} -> {}", plainCol, likeCol);
                }
            }
        }
        return whereExpr;
    }

    /**
     * 按 ? 在整条 SQL 中的序号（JSqlParser 自 1 起编号）记录其对应的列名，其余位置为 null。
     */
    private void putParamColumn(List<String> paramIndexToColumnMap, JdbcParameter param, String column) {
        // Pads with nulls up to the 1-based index and then sets position index-1. Example: index 3
        // on an empty list gives [null, null, column].
        while (paramIndexToColumnMap.size() < param.getIndex()) {
            paramIndexToColumnMap.add(null);
        }
        paramIndexToColumnMap.set(param.getIndex() - 1, column);
    }

    /**
     * 判断表达式树中是否有至少一个列会被改写（用来决定语句是否需要重写）。
     */
    private boolean isWhereExpressionModified(Expression whereExpr, String tableName) {
        // Walks the same node types as modifyWhereExpression without changing anything, and stops
        // at the first leaf that would be renamed.
        if (whereExpr == null) {
            return false;
        }
        if (whereExpr instanceof AndExpression) {
            AndExpression and = (AndExpression) whereExpr;
            return isWhereExpressionModified(and.getLeftExpression(), tableName)
                    || isWhereExpressionModified(and.getRightExpression(), tableName);
        }
        if (whereExpr instanceof OrExpression) {
            OrExpression or = (OrExpression) whereExpr;
            return isWhereExpressionModified(or.getLeftExpression(), tableName)
                    || isWhereExpressionModified(or.getRightExpression(), tableName);
        }
        if (whereExpr instanceof Parenthesis) {
            return isWhereExpressionModified(((Parenthesis) whereExpr).getExpression(), tableName);
        }
        if (whereExpr instanceof EqualsTo) {
            EqualsTo equalsTo = (EqualsTo) whereExpr;
            if (equalsTo.getLeftExpression() instanceof Column) {
                Column col = (Column) equalsTo.getLeftExpression();
                return getTargetCipherColumn(tableName, col.getColumnName()) != null
                        || getTargetDigestColumn(tableName, col.getColumnName()) != null;
            }
        } else if (whereExpr instanceof LikeExpression) {
            LikeExpression like = (LikeExpression) whereExpr;
            if (like.getLeftExpression() instanceof Column) {
                Column col = (Column) like.getLeftExpression();
                return getTargetLikeColumn(tableName, col.getColumnName()) != null;
            }
        }
        return false;
    }

    /**
     * 查询明文列在加密配置中对应的密文列。
     */
    private String getTargetCipherColumn(String tableName, String plainCol) {
        // Compares names case-insensitively and returns the first match across all configs for the
        // table.
        for (EncryptionProperties.EncryptTableConfig t : findEncryptConfigs(tableName)) {
            for (EncryptionProperties.EncryptColumnConfig c : t.getColumns()) {
                if (c.getPlainColumn().equalsIgnoreCase(plainCol)) {
                    return c.getCipherColumn();
                }
            }
        }
        return null;
    }

    /**
     * 查询明文列在加密配置中对应的 LIKE 查询列。
     */
    private String getTargetLikeColumn(String tableName, String plainCol) {
        // A blank likeQueryColumn counts as not configured.
        for (EncryptionProperties.EncryptTableConfig t : findEncryptConfigs(tableName)) {
            for (EncryptionProperties.EncryptColumnConfig c : t.getColumns()) {
                if (c.getPlainColumn().equalsIgnoreCase(plainCol) && StrUtil.isNotBlank(c.getLikeQueryColumn())) {
                    return c.getLikeQueryColumn();
                }
            }
        }
        return null;
    }

    /**
     * 查询明文列在摘要配置中对应的摘要列。
     */
    private String getTargetDigestColumn(String tableName, String plainCol) {
        // Looks up the lowercased name, so cipherColumnMap keys must be lowercase to match.
        for (EncryptionProperties.TableFieldConfig t : findDigestConfigs(tableName)) {
            Map<String, String> cipherColumnMap = t.getCipherColumnMap();
            if (cipherColumnMap != null && cipherColumnMap.containsKey(plainCol.toLowerCase())) {
                return cipherColumnMap.get(plainCol.toLowerCase());
            }
        }
        return null;
    }

    /**
     * 提取 SELECT 的 FROM 主表名。
     */
    private String extractMainTableName(PlainSelect plainSelect) {
        if (plainSelect.getFromItem() == null) {
            return null;
        }
        // Any FROM item that is not a plain Table gives null, so processSelect leaves the
        // statement unchanged.
        if (plainSelect.getFromItem() instanceof Table) {
            return extractTableNameFromTable((Table) plainSelect.getFromItem());
        }
        return null;
    }

    /**
     * 去掉表名外的反引号/双引号。
     */
    private String extractTableNameFromTable(Table table) {
        if (table == null) {
            return null;
        }
        // Table.getName() returns the table name without a schema prefix, and quote characters are
        // stripped so the name compares against the config.
        return table.getName().replace("`", "").replace("\"", "");
    }

    // =========================================================================
    // 参数加密（后置加密机制）
    // =========================================================================

    /**
     * 将参数对象中对应加密配置的字段替换为密文。
     */
    private void encryptQueryParams(Object param, List<EncryptionProperties.EncryptTableConfig> configs, BoundSql originalBoundSql, List<String> paramIndexToColumnMap, Configuration conf) {
        // Runs in two passes. First, String values of a Map parameter whose keys look like column
        // names are encrypted in place. Second, each `?` recorded against an encrypted column is
        // re-bound to a fresh additional parameter that holds ciphertext.
        if (param == null) return;

        // Lowercase plaintext name to config; a name in several configs keeps the last one.
        Map<String, EncryptionProperties.EncryptColumnConfig> plainToConfig = new HashMap<>();
        for (EncryptionProperties.EncryptTableConfig table : configs) {
            for (EncryptionProperties.EncryptColumnConfig col : table.getColumns()) {
                plainToConfig.put(col.getPlainColumn().toLowerCase(), col);
            }
        }

        List<ParameterMapping> mappings = originalBoundSql.getParameterMappings();
        // 已按 ? 位置记录列名的参数由下方映射加密，此处不再原地加密，以免加密两次
        Set<String> mappedProperties = new HashSet<>();
        // Positions are paired index by index: entry i of paramIndexToColumnMap and mapping i both
        // describe the (i+1)-th `?`.
        for (int i = 0; mappings != null && i < Math.min(paramIndexToColumnMap.size(), mappings.size()); i++) {
            if (paramIndexToColumnMap.get(i) != null) mappedProperties.add(mappings.get(i).getProperty());
        }

        if (param instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) param;
            Set<String> plainColumns = plainToConfig.keySet();
            
            // 利用快照防止 ConcurrentModificationException
            for (Map.Entry<String, Object> entry : new ArrayList<>(map.entrySet())) {
                // Only String values are encrypted; other types are skipped.
                if (!(entry.getValue() instanceof String)) continue;
                String k = entry.getKey();
                String s = (String) entry.getValue();
                
                // 根据 key 识别对应的是否是明文列
                String colName = extractColumnName(k);
                // A key is skipped when it is not recognised as a column, is not an encrypted
                // column, or is handled by the position-based pass.
                if (colName == null || !plainColumns.contains(colName.toLowerCase()) || mappedProperties.contains(k)) {
                    continue;
                }
                
                // 若原始值含有 % 通配，说明是 LIKE 匹配，不应进行标准的等值加密
                if (s.contains("%")) {
                    String clean = s.replace("%", "");
                    if (StrUtil.isNotBlank(clean)) {
                        log.debug("Map \u5b9e\u4f53\u53c2\u6570 LIKE \u52a0\u5bc6: key={}, \u5217={}", k, colName);
                    }
                    continue;
                }
                
                // Overwrites the entry in the caller's Map, so the parameter object holds
                // ciphertext after this call.
                map.put(k, encryptionService.encrypt(s));
                log.debug("Map \u5b9e\u4f53\u53c2\u6570\u7b49\u503c\u52a0\u5bc6: key={}, \u5217={}", k, colName);
            }
        }
        
        // The second pass runs only when at least one `?` was recorded during WHERE rewriting.
        if (mappings != null && !mappings.isEmpty() && !paramIndexToColumnMap.isEmpty()) {
            MetaObject metaParam = SystemMetaObject.forObject(param);
            // 密文只给本条语句：分页的 COUNT 与查询共用同一参数对象，写回参数对象会被加密两次
            List<ParameterMapping> statementMappings = new ArrayList<>(mappings);
            
            // Positions beyond the shorter of the two lists are not examined.
            for (int i = 0; i < Math.min(paramIndexToColumnMap.size(), mappings.size()); i++) {
                String colName = paramIndexToColumnMap.get(i);
                if (StrUtil.isBlank(colName)) continue;
                
                EncryptionProperties.EncryptColumnConfig colConfig = plainToConfig.get(colName.toLowerCase());
                if (colConfig == null) continue;
                
                ParameterMapping mapping = mappings.get(i);
                String property = mapping.getProperty();
                // The value is taken from the parameter object first, then from the additional
                // parameters.
                Object val = resolveParameterValue(property, metaParam, originalBoundSql);
                
                if (val instanceof String) {
                    String s = (String) val;
                    String encryptedVal = null;
                    // A value containing `%` is not encrypted and stays bound to its original
                    // value; one that is blank once `%` is removed is skipped outright.
                    if (s.contains("%")) {
                        String clean = s.replace("%", "");
                        if (StrUtil.isBlank(clean)) continue;
                        log.debug("AST\u7cbe\u786e\u6620\u5c04 LIKE \u53c2\u6570\u52a0\u5bc6(mapping): property={}, \u5217={}", property, colName);
                    } else {
                        encryptedVal = encryptionService.encrypt(s);
                        log.debug("AST\u7cbe\u786e\u6620\u5c04\u7b49\u503c\u53c2\u6570\u52a0\u5bc6(mapping): property={}, \u5217={}", property, colName);
                    }
                    
                    if (encryptedVal != null) {
                        // The key is unique per `?` position, and MyBatis looks up additional
                        // parameters before the parameter object, so the new mapping binds the
                        // ciphertext.
                        String key = "_encrypted_param_" + i;
                        statementMappings.set(i, new ParameterMapping.Builder(conf, key, String.class).build());
                        originalBoundSql.setAdditionalParameter(key, encryptedVal);
                    }
                }
            }
            // Replaces the parameterMappings field with the copy, so the list that was read at the
            // start is not altered.
            SystemMetaObject.forObject(originalBoundSql).setValue("parameterMappings", statementMappings);
        }
    }

    /**
     * 使用 MetaObject 读取或 fallback 到 additionalParameter。
     */
    private Object resolveParameterValue(String property, MetaObject metaParam, BoundSql boundSql) {
        // Lookup order: a getter on the parameter object, then the exact additional parameter,
        // then, for a dotted name such as "a.b.c", the additional parameter "c". An exception from
        // the getter falls through to the later steps.
        try {
            if (metaParam.hasGetter(property)) {
                return metaParam.getValue(property);
            }
        } catch (Exception e) {
            log.debug("MetaObject \u8bfb\u53d6\u5c5e\u6027 {} \u5931\u8d25: {}", property, e.getMessage());
        }
        
        Object val = boundSql.getAdditionalParameter(property);
        if (val != null) {
            return val;
        }
        
        if (property.contains(".")) {
            String[] parts = property.split("\\.");
            val = boundSql.getAdditionalParameter(parts[parts.length - 1]);
        }
        return val;
    }
    
    // A Map without any of the three keys is returned as is, and getVal then treats it as having
    // no values.
    private Object unwrapEntity(Object parameter) {
        if (parameter == null) return null;
        if (parameter instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) parameter;
            if (map.containsKey("et")) return map.get("et");
            if (map.containsKey("param1")) return map.get("param1");
            if (map.containsKey("entity")) return map.get("entity");
        }
        return parameter;
    }

    // Null or Map input gives null. The field name comes from FieldUtil.getRealFieldName for the
    // entity class and column, and any reflection failure also gives null, so the column counts as
    // absent.
    private Object getVal(Object entity, String col) {
        if (entity == null || entity instanceof Map) return null;
        try {
            String fieldName = FieldUtil.getRealFieldName(entity.getClass(), col);
            return ReflectUtil.getFieldValue(entity, fieldName);
        } catch (Exception e) {
            return null;
        }
    }

    // Keys starting with f_ or F_ are returned unchanged, and ew.paramNameValuePairs.* keys are
    // ignored. Other ew.* keys lose their prefix, so "ew.phone" gives "phone"; every other key
    // gives null.
    private String extractColumnName(String key) {
        if (key == null) return null;
        if (key.startsWith("f_") || key.startsWith("F_")) {
            return key;
        }
        if (key.startsWith("ew.paramNameValuePairs.")) {
            return null; 
        }
        if (key.startsWith("ew.")) {
            return key.substring(3);
        }
        return null;
    }

    // =========================================================================
    // 公共工具方法
    // =========================================================================

    private boolean containsConcernedTable(String sql) {
        // Stored names are upper-cased, but the comparison ignores case, so the configured
        // spelling does not matter.
        Set<String> names = getConcernedTableNames();
        for (String tableName : names) {
            if (StrUtil.containsIgnoreCase(sql, tableName)) {
                return true;
            }
        }
        return false;
    }

    // Double-checked locking on the volatile field builds the set once. Later changes to the
    // properties are not reflected, and a disabled feature adds no names.
    private Set<String> getConcernedTableNames() {
        if (concernedTableNames == null) {
            synchronized (this) {
                if (concernedTableNames == null) {
                    Set<String> names = new HashSet<>();
                    if (props.getDigest().isEnabled() && props.getDigest().getTables() != null) {
                        props.getDigest().getTables().forEach(t -> names.add(t.getTableName().toUpperCase()));
                    }
                    if (props.getEncrypt().isEnabled() && props.getEncrypt().getTables() != null) {
                        props.getEncrypt().getTables().forEach(t -> names.add(t.getTableName().toUpperCase()));
                    }
                    concernedTableNames = names;
                }
            }
        }
        return concernedTableNames;
    }

    private String getMsId(MetaObject metaObject) {
        try {
            // Checked with hasGetter first, and any reflection error is logged and turned into
            // null.
            if (!metaObject.hasGetter("delegate.mappedStatement.id")) return null;
            return String.valueOf(metaObject.getValue("delegate.mappedStatement.id"));
        } catch (Exception e) {
            log.debug("\u83b7\u53d6 msId \u5931\u8d25: {}", e.getMessage());
            return null;
        }
    }

    private Configuration getConfiguration(MetaObject metaObject) {
        try {
            if (!metaObject.hasGetter("delegate.mappedStatement.configuration")) return null;
            return (Configuration) metaObject.getValue("delegate.mappedStatement.configuration");
        } catch (Exception e) {
            log.debug("\u83b7\u53d6 Configuration \u5931\u8d25: {}", e.getMessage());
            return null;
        }
    }

    // Exact table-name match ignoring case; an empty list results when encryption is disabled, no
    // tables are configured or the name is null.
    private List<EncryptionProperties.EncryptTableConfig> findEncryptConfigs(String tableName) {
        if (!props.getEncrypt().isEnabled() || props.getEncrypt().getTables() == null || tableName == null) {
            return Collections.emptyList();
        }
        return props.getEncrypt().getTables().stream()
                .filter(t -> t.getTableName().equalsIgnoreCase(tableName))
                .collect(Collectors.toList());
    }

    // Same matching rules as findEncryptConfigs, applied to the digest settings.
    private List<EncryptionProperties.TableFieldConfig> findDigestConfigs(String tableName) {
        if (!props.getDigest().isEnabled() || props.getDigest().getTables() == null || tableName == null) {
            return Collections.emptyList();
        }
        return props.getDigest().getTables().stream()
                .filter(t -> t.getTableName().equalsIgnoreCase(tableName))
                .collect(Collectors.toList());
    }

    // Matches by substring over the whole SQL, so every configured table whose name appears
    // anywhere in the statement is included.
    private List<EncryptionProperties.EncryptTableConfig> findAllMatchingEncryptConfigs(String sql) {
        if (!props.getEncrypt().isEnabled() || props.getEncrypt().getTables() == null) {
            return Collections.emptyList();
        }
        return props.getEncrypt().getTables().stream()
                .filter(t -> StrUtil.containsIgnoreCase(sql, t.getTableName()))
                .collect(Collectors.toList());
    }

}
