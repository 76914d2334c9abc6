/*
 * At startup, when encryption.checkFieldInit is "true", this runner adds missing encryption and
 * digest columns to configured tables and fills empty ones from existing data. run first handles
 * encryption: for each configured table and column it makes sure the cipher and optional
 * like-query columns exist, then encrypts plain values into empty cipher cells. It then handles
 * digests: it makes sure each digest column exists, then stores an HMAC of the joined source
 * values wherever the digest is empty. All SQL goes through the shared JdbcTemplate, and per-row,
 * per-column and per-query failures are logged rather than thrown, so startup continues.
 */
package com.garralin.design.base.init;

import com.garralin.design.base.config.EncryptionProperties;
import com.garralin.design.base.service.EncryptionService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 统一列初始化类
 * 处理数据库列的创建和已有数据的回填
 *
 * 功能：
 * 1. 检查并创建摘要字段（digestColumn）- 仅在启用摘要功能时
 * 2. 检查并创建加密字段（cipherColumn、likeQueryColumn）- 仅在启用加密功能时
 * 3. 从源列（plainColumn/columns）读取数据，自动计算并填充到为空的目标列（摘要/密文）
 *
 * 注意：只处理摘要字段和加密字段，不涉及其他字段的初始化
 */
@Component
@ConditionalOnProperty(name = "encryption.checkFieldInit", havingValue = "true")
public class DigestEncryptColumnInitializer implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(DigestEncryptColumnInitializer.class);

    /**
     * JdbcTemplate用于执行SQL和DDL操作
     */
    private final JdbcTemplate jdbcTemplate;

    /**
     * Supplies the encrypt and digest settings: the enabled flags, the table lists, and the column
     * names used below.
     */
    private final EncryptionProperties properties;

    /**
     * Provides encrypt for cipher backfill and hmac for digest backfill.
     */
    private final EncryptionService encryptionService;

    public DigestEncryptColumnInitializer(JdbcTemplate jdbcTemplate,
                                         EncryptionProperties properties,
                                         EncryptionService encryptionService) {
        this.jdbcTemplate = jdbcTemplate;
        this.properties = properties;
        this.encryptionService = encryptionService;
    }

    /**
     * Encryption runs first so that cipher columns already exist and hold data when the digest
     * step reads them through cipherColumnMap.
     */
    @Override
    public void run(ApplicationArguments args) {
        // 先处理加密字段初始化，再处理摘要字段初始化
        initEncryptColumns();
        initDigestColumns();
    }

    /**
     * 加密字段初始化
     * 遍历所有配置的加密表，检查密文列和检索列是否存在，不存在则创建
     * 同时将明文数据加密回填到为空的密文列
     */
    private void initEncryptColumns() {
        EncryptionProperties.EncryptConfig encryptConfig = properties.getEncrypt();
        // A missing encrypt section counts as disabled, so nothing is created or filled.
        if (encryptConfig == null || !encryptConfig.isEnabled()) {
            log.info("加密列初始化未启用，跳过");
            return;
        }

        log.info("开始检查加密列...");
        List<EncryptionProperties.EncryptTableConfig> tables = encryptConfig.getTables();
        if (tables == null || tables.isEmpty()) {
            log.info("未配置加密表，跳过");
            return;
        }

        // Tables are handled one after another; a bad entry is skipped by processEncryptTable
        // without stopping the rest.
        for (EncryptionProperties.EncryptTableConfig tableConfig : tables) {
            processEncryptTable(tableConfig);
        }

        log.info("加密列检查完成");
    }

    /**
     * 处理单个加密表配置
     */
    private void processEncryptTable(EncryptionProperties.EncryptTableConfig tableConfig) {
        String tableName = tableConfig.getTableName();
        List<EncryptionProperties.EncryptColumnConfig> columns = tableConfig.getColumns();

        // A null table name, or a null or empty column list, skips this table only.
        if (tableName == null || columns == null || columns.isEmpty()) {
            log.warn("加密表配置不完整，跳过: {}", tableName);
            return;
        }

        log.info("处理加密表: {}", tableName);

        for (EncryptionProperties.EncryptColumnConfig columnConfig : columns) {
            processEncryptColumn(tableName, columnConfig);
        }
    }

    /**
     * 处理单个加密列配置
     * 1. 检查密文列和检索列是否存在，不存在则创建
     * 2. 如果明文列有数据但密文列为空，将明文加密后回填到密文列
     */
    private void processEncryptColumn(String tableName, EncryptionProperties.EncryptColumnConfig columnConfig) {
        String plainColumn = columnConfig.getPlainColumn();
        String cipherColumn = columnConfig.getCipherColumn();
        String likeQueryColumn = columnConfig.getLikeQueryColumn();
        String primaryKeyColumn = columnConfig.getPrimaryKeyColumn();

        // Plain and cipher names are both required because the backfill reads one and writes the
        // other; the like-query column is optional.
        if (plainColumn == null || plainColumn.isEmpty() || cipherColumn == null || cipherColumn.isEmpty()) {
            log.warn("表 {} 的加密列配置不完整（plainColumn/cipherColumn为空），跳过", tableName);
            return;
        }

        // 检查并创建密文列
        checkAndCreateColumn(tableName, cipherColumn, "VARCHAR(512)");

        // 检查并创建检索列（如果配置了）
        if (likeQueryColumn != null && !likeQueryColumn.isEmpty()) {
            // The like-query column is only created here; the backfill below writes only the
            // cipher column.
            checkAndCreateColumn(tableName, likeQueryColumn, "VARCHAR(512)");
        }

        // 回填加密数据：将明文列数据加密后写入密文列（仅处理密文列为空的记录）
        backfillEncryptedData(tableName, plainColumn, cipherColumn, primaryKeyColumn);
    }

    /**
     * 回填加密数据
     * 将明文列有数据但密文列为空的记录，加密后写入密文列
     * 主键字段由配置指定
     */
    private void backfillEncryptedData(String tableName, String plainColumn, String cipherColumn, String primaryKeyColumn) {
        // Any failure in the select or the statement building is caught by the outer handler, so
        // one column's error does not block the others.
        try {
            // 查询需要回填的记录（明文有值但密文为空）
            String querySql = String.format(
                "SELECT %s, %s FROM %s WHERE %s IS NOT NULL AND %s != '' AND (%s IS NULL OR %s = '')",
                primaryKeyColumn, plainColumn, tableName, plainColumn, plainColumn, cipherColumn, cipherColumn
            );

            // Only rows whose plain value is non-empty and whose cipher value is null or '' come
            // back, so rows that were already filled are never encrypted again.
            List<Map<String, Object>> rows = jdbcTemplate.queryForList(querySql);

            if (rows.isEmpty()) {
                log.debug("表 {} 的列 {} 无需回填加密数据", tableName, plainColumn);
                return;
            }

            log.info("表 {} 的列 {} 发现 {} 条记录需要回填加密数据", tableName, plainColumn, rows.size());

            // 逐条加密并更新
            String updateSql = String.format(
                "UPDATE %s SET %s = ? WHERE %s = ?",
                tableName, cipherColumn, primaryKeyColumn
            );

            int successCount = 0;
            for (Map<String, Object> row : rows) {
                // Values are read back by the same names used in the SELECT; the primary key
                // column comes from config and is used again as the update key.
                Object id = row.get(primaryKeyColumn);
                Object plainValue = row.get(plainColumn);

                // This also skips values made only of whitespace, which the SQL filter lets
                // through.
                if (plainValue == null || plainValue.toString().trim().isEmpty()) {
                    continue;
                }

                // A failure on one row is logged with its id and the loop goes on; that row is not
                // counted as a success.
                try {
                    // 加密明文
                    String encrypted = encryptionService.encrypt(plainValue.toString());

                    // 更新密文
                    jdbcTemplate.update(updateSql, encrypted, id);
                    successCount++;
                } catch (Exception e) {
                    log.error("加密回填失败: 表={}, id={}, 明文列={}, 错误={}",
                        tableName, id, plainColumn, e.getMessage());
                }
            }

            // The total is the number of rows found, so skipped or failed rows show up as
            // successes below that total, for example 8/10.
            log.info("表 {} 的列 {} 加密回填完成: 成功 {}/{} 条", tableName, plainColumn, successCount, rows.size());

        } catch (Exception e) {
            log.error("加密回填查询失败: 表={}, 明文列={}", tableName, plainColumn, e);
        }
    }

    /**
     * 摘要字段初始化
     * 遍历所有配置的摘要表，检查摘要列是否存在，不存在则创建
     * 同时将源字段数据计算摘要后更新到为空的摘要列
     */
    private void initDigestColumns() {
        // 检查摘要功能是否启用
        EncryptionProperties.DigestConfig digestConfig = properties.getDigest();
        // Like the encrypt step, a missing digest section means this step does nothing.
        if (digestConfig == null || !digestConfig.isEnabled()) {
            log.info("摘要比对功能未启用，跳过字段检查");
            return;
        }

        log.info("开始检查摘要字段...");

        List<EncryptionProperties.TableFieldConfig> tables = digestConfig.getTables();
        if (tables == null || tables.isEmpty()) {
            log.info("未配置摘要表，跳过");
            return;
        }

        // The index is used only for the progress log line.
        for (int i = 0; i < tables.size(); i++) {
            EncryptionProperties.TableFieldConfig tableConfig = tables.get(i);
            String tableName = tableConfig.getTableName();
            List<String> columns = tableConfig.getColumns();
            String digestColumn = tableConfig.getDigestColumn();
            String primaryKeyColumn = tableConfig.getPrimaryKeyColumn();

            log.debug("处理第 {}/{} 个表: tableName={}, digestColumn={}, primaryKeyColumn={}, columns={}",
                i + 1, tables.size(), tableName, digestColumn, primaryKeyColumn, columns);

            if (tableName == null || tableName.isEmpty()) {
                log.warn("表配置中 tableName 为空，跳过");
                continue;
            }

            if (columns == null || columns.isEmpty()) {
                log.warn("表 {} 的参与列配置为空，跳过", tableName);
                continue;
            }

            // 确定摘要列名
            if (digestColumn == null || digestColumn.isEmpty()) {
                // With no configured name, the name is derived from the first participating
                // column.
                digestColumn = getDefaultDigestColumn(columns);
                log.debug("表 {} 使用默认摘要列名: {}", tableName, digestColumn);
            }

            // This guards the case where even the derived name is empty; that table is skipped.
            if (digestColumn == null || digestColumn.isEmpty()) {
                log.warn("表 {} 无法生成有效的摘要列名，跳过", tableName);
                continue;
            }

            log.info("开始处理表 {} 的摘要列 {}", tableName, digestColumn);

            // 检查并创建摘要列
            checkAndCreateColumn(tableName, digestColumn, "VARCHAR(256)");

            // 回填摘要数据
            backfillDigestData(tableConfig, digestColumn);
        }

        log.info("摘要字段检查完成");
    }


    /**
     * 生成默认的摘要列名
     * 规则：{第一个参与列名}_digest
     */
    private String getDefaultDigestColumn(List<String> columns) {
        if (columns == null || columns.isEmpty()) {
            return null;
        }
        // For example, columns [mobile, name] give mobile_digest.
        return columns.get(0) + "_digest";
    }

    /**
     * 检查列是否存在，不存在则创建
     */
    private void checkAndCreateColumn(String tableName, String columnName, String columnType) {
        // Errors from the lookup or from ALTER TABLE are logged here and not rethrown, so the
        // backfill that follows still runs.
        try {
            // 检查列是否存在
            boolean exists = checkColumnExists(tableName, columnName);

            if (!exists) {
                // 创建列
                createColumn(tableName, columnName, columnType);
                log.info("已为表 {} 创建列 {}", tableName, columnName);
            } else {
                log.debug("表 {} 的列 {} 已存在", tableName, columnName);
            }

        } catch (Exception e) {
            log.error("检查/创建列失败: 表={}, 列={}", tableName, columnName, e);
        }
    }

    /**
     * 检查列是否存在
     */
    private boolean checkColumnExists(String tableName, String columnName) {
        String sql = "SELECT COUNT(*) FROM information_schema.columns " +
                     "WHERE table_name = ? AND column_name = ?";
        try {
            // Table and column names are lowercased before matching information_schema entries.
            Integer count = jdbcTemplate.queryForObject(sql, Integer.class, 
                tableName.toLowerCase(), columnName.toLowerCase());
            // A count of zero or null means the column was not found, and it will be created.
            return count != null && count > 0;
        } catch (Exception e) {
            // Returning false makes the caller try ALTER TABLE; if the column does exist, that
            // statement fails and checkAndCreateColumn logs the error.
            log.warn("检查列是否存在失败: {}", e.getMessage());
            // 如果查询失败，假设列不存在，让后续建列操作来处理
            return false;
        }
    }

    /**
     * 创建列
     */
    private void createColumn(String tableName, String columnName, String columnType) {
        // Identifiers cannot be bound parameters, so table, column and type are placed into the
        // DDL text by String.format.
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s", tableName, columnName, columnType);
        jdbcTemplate.execute(sql);
    }

    /**
     * 回填摘要数据
     * 查询参与列有数据但摘要列为空的记录，计算并更新摘要
     * 摘要计算基于 columns 字段的列表（明文列名或密文列名映射）
     */
    private void backfillDigestData(EncryptionProperties.TableFieldConfig tableConfig, String digestColumn) {
        String tableName = tableConfig.getTableName();
        List<String> columns = tableConfig.getColumns();  // 用于摘要计算的列（明文列名或密文列名）
        String primaryKeyColumn = tableConfig.getPrimaryKeyColumn();
        Map<String, String> cipherColumnMap = tableConfig.getCipherColumnMap();

        log.debug("表 {} 开始回填摘要，配置信息: digestColumn={}, primaryKeyColumn={}, columns={}, cipherColumnMap={}",
            tableName, digestColumn, primaryKeyColumn, columns, cipherColumnMap);

        if (columns == null || columns.isEmpty()) {
            log.debug("表 {} 的摘要配置无参与列，跳过", tableName);
            return;
        }

        try {
            // 构建查询字段：主键、用于摘要计算的列（根据 cipherColumnMap 决定使用未加密或加密的字段）
            List<String> queryColumns = new ArrayList<>();
            // The primary key is selected first so each row can be updated by its id.
            queryColumns.add(primaryKeyColumn);

            // 记录每个列在 columns 中对应的实际查询列名（可能是原字段名或密文列名）
            Map<String, String> colToQueryColMap = new HashMap<>();

            for (String col : columns) {
                // 检查该列是否在 cipherColumnMap 中有映射（即启用了加密）
                String cipherCol = cipherColumnMap.get(col.toLowerCase());

                // When a column has a cipher mapping, the digest is computed over the ciphertext
                // instead of the plain column.
                if (cipherCol != null && !cipherCol.isEmpty()) {
                    // 启用了加密：使用密文列计算摘要
                    queryColumns.add(cipherCol);
                    colToQueryColMap.put(col, cipherCol);
                    log.debug("表 {} 的列 {} 使用密文列 {} 计算摘要", tableName, col, cipherCol);
                } else {
                    // 未启用加密：使用未加密的列计算摘要
                    queryColumns.add(col);
                    colToQueryColMap.put(col, col);
                }
            }

            // 构建参与列的非空条件（使用实际的查询列名）
            StringBuilder queryCondition = new StringBuilder();
            // Conditions are joined with OR; because AND binds tighter, a row qualifies when any
            // one participating column is non-empty, for example (a IS NOT NULL AND a != '' OR b
            // IS NOT NULL AND b != '').
            for (String col : columns) {
                String queryCol = colToQueryColMap.get(col);
                if (queryCondition.length() > 0) {
                    queryCondition.append(" OR ");
                }
                queryCondition.append(queryCol)
                              .append(" IS NOT NULL AND ")
                              .append(queryCol)
                              .append(" != ''");
            }

            // For example, table user with columns [name] and digest name_digest gives: SELECT id,
            // name FROM user WHERE (name IS NOT NULL AND name != '') AND (name_digest IS NULL OR
            // name_digest = ''), with id as the primary key column.
            String querySql = String.format(
                "SELECT %s FROM %s WHERE (%s) AND (%s IS NULL OR %s = '')",
                String.join(", ", queryColumns),
                tableName,
                queryCondition,
                digestColumn,
                digestColumn
            );

            log.debug("表 {} 执行查询: {}", tableName, querySql);

            List<Map<String, Object>> rows = jdbcTemplate.queryForList(querySql);

            if (rows.isEmpty()) {
                log.debug("表 {} 的摘要列 {} 无需回填", tableName, digestColumn);
                return;
            }

            log.info("表 {} 的摘要列 {} 发现 {} 条记录需要回填", tableName, digestColumn, rows.size());

            // 逐条计算并更新摘要
            String updateSql = String.format(
                "UPDATE %s SET %s = ? WHERE %s = ?",
                tableName, digestColumn, primaryKeyColumn
            );

            int successCount = 0;
            for (Map<String, Object> row : rows) {
                Object id = row.get(primaryKeyColumn);
                // Without an id there is nothing to put in the WHERE clause, so the row is
                // skipped.
                if (id == null) {
                    continue;
                }

                // 获取各列值并拼接（根据映射从查询结果中取值）
                StringBuilder combined = new StringBuilder();
                // Values are joined in the configured column order with no separator, and blank
                // values are left out. For example, name "Ann" and phone cipher "X1" give "AnnX1",
                // while an empty phone gives just "Ann".
                for (String col : columns) {
                    // 根据映射获取实际的查询列名
                    String queryCol = colToQueryColMap.get(col);
                    Object val = row.get(queryCol);
                    if (val != null && !val.toString().trim().isEmpty()) {
                        combined.append(val.toString());
                        log.trace("表 {} 摘要计算 - 列 {}: {}", tableName, col, val.toString());
                    }
                }

                // Whitespace-only values pass the SQL filter but add nothing here, so such rows
                // get no digest.
                if (combined.length() == 0) {
                    log.debug("表 {} 的记录 id={} 参与列值均为空，跳过", tableName, id);
                    continue;
                }

                // Like the encrypt backfill, a failure on one row is logged and the loop moves on
                // to the next row.
                try {
                    // 计算摘要
                    String digest = encryptionService.hmac(combined.toString());

                    // 更新摘要
                    jdbcTemplate.update(updateSql, digest, id);
                    successCount++;
                } catch (Exception e) {
                    log.error("摘要回填失败: 表={}, id={}, 摘要列={}, 错误={}",
                        tableName, id, digestColumn, e.getMessage());
                }
            }

            // successCount can be lower than rows.size() because of rows skipped for a null id,
            // empty values or failed updates.
            log.info("表 {} 的摘要列 {} 回填完成: 成功 {}/{} 条",
                tableName, digestColumn, successCount, rows.size());

        } catch (Exception e) {
            log.error("摘要回填查询失败: 表={}, 摘要列={}", tableName, digestColumn, e);
        }
    }

}
