/*
 * Binds the encryption.* settings into one Spring bean: key mode, remote key-service connection
 * data, local key material, digest table settings and encrypt table settings. After binding, the
 * @PostConstruct step walks each digest table and copies the plain-to-cipher column pairs from the
 * encrypt table of the same name into that digest table's cipherColumnMap. Code that handles a
 * digest table can then ask it whether a column is encrypted and which column holds its
 * ciphertext, without reading the encrypt settings itself.
 */
package com.garralin.design.base.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 密钥相关配置，统一收口 encryption.* 配置项。
 *
 * 配置示例：
 * <pre>
 * encryption:
 *   mode: remote              # remote=远程密钥管理, local=本地配置密钥
 *   remote:
 *     host: 127.0.0.1
 *     port: 8867
 *     tenantCode: "tenant1"
 *     appCode: "app1"
 *     appPassword: "xxx"
 *     sm4KeyName: "sm4-key"
 *     sm4ProtectKeyName: "sm4-key"
 *     sm3KeyName: "sm3-key"
 *   local:
 *     sm4Key: "<32 位十六进制>"
 *     sm4Iv: "<32 位十六进制>"
 *     sm3Key: "<32 位十六进制>"
 * </pre>
 */
@Data
@Component
@ConfigurationProperties(prefix = "encryption")
public class EncryptionProperties {

    private static final Logger log = LoggerFactory.getLogger(EncryptionProperties.class);

    /**
     * 密钥模式：remote（远程密钥管理）或 local（本地配置密钥）。默认 local。
     */
    private String mode = "local";
    /**
     * These start as default instances, so the host and port defaults of RemoteConfig apply when
     * the remote section is left out.
     */
    private RemoteConfig remote = new RemoteConfig();
    private LocalConfig local = new LocalConfig();

    /**
     * 摘要配置
     */
    private DigestConfig digest = new DigestConfig();

    /**
     * 加密配置
     */
    private EncryptConfig encrypt = new EncryptConfig();

    /**
     * TableField 字段完整性校验开关，默认 false。
     */
    private boolean checkFieldInit = false;

    /**
     * 初始化模式，默认 interceptor
     */
    private String initMode = "interceptor";

    /**
     * 表字段配置（摘要表）
     * 用于管理需要处理的数据表和对应字段信息
     */
    @Data
    public static class TableFieldConfig {
        /**
         * 表名
         */
        private String tableName;
        /**
         * 需要处理的字段列表（明文字段）
         */
        private List<String> columns = new ArrayList<>();
        /**
         * 摘要字段名，未配置时为 {第一个参与列名}_digest（与列初始化一致）
         */
        private String digestColumn;
        /**
         * 是否自动更新摘要
         */
        private boolean autoUpdate = true;
        /**
         * 主键字段名
         */
        private String primaryKeyColumn = "f_id";

        /**
         * 明文字段到密文字段的映射关系
         * key: 明文字段名 (col，小写)
         * value: 密文字段名 (cipherColumn)，例如: name -> name_cipher
         * 此映射由 EncryptionProperties.encrypt 配置统一填充
         */
        private Map<String, String> cipherColumnMap = new HashMap<>();

        /**
         * 添加字段的密文列映射
         */
        public void addCipherMapping(String plainColumn, String cipherColumn) {
            // A null on either side is ignored. The key is lowercased to match the lowercasing in
            // isEncryptedField and getCipherColumn, so lookups ignore case. The cipher column
            // value is stored exactly as given.
            if (plainColumn != null && cipherColumn != null) {
                this.cipherColumnMap.put(plainColumn.toLowerCase(), cipherColumn);
            }
        }

        /**
         * This replaces the Lombok getter to derive a default name. With columns [mobile, name]
         * and no digestColumn, the result is "mobile_digest". An empty string counts as unset. If
         * columns is also empty, the stored value (null or "") is returned.
         */
        public String getDigestColumn() {
            if ((digestColumn == null || digestColumn.isEmpty()) && columns != null && !columns.isEmpty()) {
                return columns.get(0) + "_digest";
            }
            return digestColumn;
        }

        /**
         * 检查指定字段是否是加密字段（属于加密 column 配置中的字段）
         * @param column 字段名
         * @return true 如果是加密字段
         */
        public boolean isEncryptedField(String column) {
            // column must not be null, because toLowerCase is called on it. The result is false
            // for every column until initCipherColumnMapping has filled the map.
            return cipherColumnMap.containsKey(column.toLowerCase());
        }

        /**
         * 获取指定明文字段对应的密文字段名
         * @param plainColumn 明文字段名
         * @return 密文字段名，如果不存在返回 null
         */
        public String getCipherColumn(String plainColumn) {
            return cipherColumnMap.get(plainColumn.toLowerCase());
        }
    }

    /**
     * 加密字段配置（用于加密模块）
     * 包含密文字段名等额外信息
     */
    @Data
    public static class EncryptColumnConfig {
        /**
         * 明文字段名
         */
        private String plainColumn;
        /**
         * 密文字段名
         */
        private String cipherColumn;
        /**
         * 模糊查询字段名
         */
        private String likeQueryColumn;
        /**
         * 加密类型：SM4（默认）
         */
        private String encryptType = "SM4";
        /**
         * 主键字段名
         */
        private String primaryKeyColumn = "id";
    }

    /**
     * 加密配置类
     * 用于管理加密的配置
     */
    @Data
    public static class EncryptConfig {
        /**
         * 是否启用加密
         */
        private boolean enabled = false;

        /**
         * 是否写入明文列，默认 false
         */
        private boolean writePlainColumn = false;

        /**
         * 需要加密的表配置列表
         */
        private List<EncryptTableConfig> tables = new ArrayList<>();
    }

    /**
     * 表加密配置 - 使用 EncryptColumnConfig
     */
    @Data
    public static class EncryptTableConfig {
        /**
         * 表名
         */
        private String tableName;
        /**
         * 需要加密的字段配置列表
         */
        private List<EncryptColumnConfig> columns = new ArrayList<>();
    }

    /**
     * “摘要配置”类
     */
    @Data
    public static class DigestConfig {
        /**
         * 是否启用摘要
         */
        private boolean enabled = false;


        /**
         * 需要处理的表及字段配置
         */
        private List<TableFieldConfig> tables = new ArrayList<>();
    }

    /**
     * “本地（国密）配置”类
     */
    @Data
    public static class LocalConfig {
        /** 32 位十六进制，无默认值，启用加密或摘要时须配置 */
        private String sm4Key;
        private String sm4Iv;
        /**
         * Like sm4Key, these have no default value. The class-level example gives both as 32 hex
         * characters.
         */
        private String sm3Key;
    }

    /**
     * “远程配置”类
     */
    @Data
    public static class RemoteConfig {
        /**
         * Only host and port have defaults; the codes, password and key names stay null unless
         * configured.
         */
        private String host = "127.0.0.1";
        private int port = 8867;
        private String tenantCode;
        private String appCode;
        private String appPassword;
        private String sm4KeyName;
        private String sm4ProtectKeyName;
        private String sm3KeyName;
    }

    /**
     * The match ignores case. A mode other than remote or local makes both isRemoteMode and
     * isLocalMode return false.
     */
    public boolean isRemoteMode() {
        return "remote".equalsIgnoreCase(mode);
    }

    public boolean isLocalMode() {
        return "local".equalsIgnoreCase(mode);
    }

    /**
     * 为加密配置中的字段初始化对应的摘要表字段配置的密文列映射
     * 此方法会在配置初始化时自动调用
     *
     * @param digestTableConfig 摘要表字段配置
     * @param encryptConfig 加密配置
     */
    public static void initCipherColumnMapping(TableFieldConfig digestTableConfig, EncryptConfig encryptConfig) {
        // A map that is already filled is left untouched. This makes repeated calls harmless, but
        // mappings are never merged into a non-empty map.
        if (digestTableConfig == null || !digestTableConfig.getCipherColumnMap().isEmpty()) {
            return;
        }
        // If encryption is disabled, no mapping is added and isEncryptedField stays false for
        // every column of this table.
        if (encryptConfig == null || !encryptConfig.enabled || encryptConfig.getTables() == null) {
            return;
        }
        // 查找对应的加密表配置
        String tableName = digestTableConfig.getTableName();
        for (EncryptTableConfig encryptTable : encryptConfig.getTables()) {
            // The digest table's name must not be null, because equalsIgnoreCase is called on it.
            // The match ignores case, so the digest table orders and the encrypt table ORDERS pair
            // up.
            if (tableName.equalsIgnoreCase(encryptTable.getTableName())) {
                // 找到对应的加密表，遍历加密字段，设置密文列映射
                if (encryptTable.getColumns() != null) {
                    for (EncryptColumnConfig columnConfig : encryptTable.getColumns()) {
                        String plainColumn = columnConfig.getPlainColumn();
                        String cipherColumn = columnConfig.getCipherColumn();
                        if (plainColumn != null && cipherColumn != null) {
                            // 确保摘要表字段配置中包含这个字段
                            if (digestTableConfig.getColumns().contains(plainColumn)) {
                                digestTableConfig.addCipherMapping(plainColumn, cipherColumn);
                            }
                        }
                    }
                }
                // Only the first encrypt table with a matching name is used; any later entry with
                // the same name is ignored.
                break;
            }
        }
    }

    /**
     * 配置初始化后，为所有摘要表配置设置密文列映射
     */
    @PostConstruct
    public void initCipherColumnMappings() {
        // Nothing is mapped when no digest tables are configured, so the encrypt settings are not
        // examined.
        if (digest == null || digest.getTables() == null || digest.getTables().isEmpty()) {
            log.debug("摘要配置为空，跳过密文列映射初始化");
            return;
        }
        if (encrypt == null || !encrypt.isEnabled() || encrypt.getTables() == null) {
            log.debug("加密配置未启用或为空，跳过密文列映射初始化");
            return;
        }

        for (TableFieldConfig digestTable : digest.getTables()) {
            // Each digest table is filled independently. A table with no same-named encrypt table
            // keeps an empty map.
            initCipherColumnMapping(digestTable, this.encrypt);
            if (!digestTable.getCipherColumnMap().isEmpty()) {
                log.debug("摘要表 {} 密文列映射已初始化: {}", digestTable.getTableName(), digestTable.getCipherColumnMap());
            }
        }
        // The count covers every digest table whose map is non-empty after the loop, including any
        // that were already filled before this method ran.
        log.info("EncryptionProperties 初始化完成，共初始化 {} 个摘要表的密文列映射", 
            digest.getTables().stream().filter(t -> !t.getCipherColumnMap().isEmpty()).count());
    }
}
