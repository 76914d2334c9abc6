/*
 * Maps configured table columns to their digest columns and computes or verifies digests by
 * delegating to the injected EncryptionService. The constructor builds a lowercase "table.column"
 * lookup once from EncryptionProperties. The lookup methods read that map afterwards. The digest
 * itself is whatever EncryptionService.hmac returns, so it comes from the local or the remote
 * implementation, chosen by encryption.mode.
 */
package com.garralin.design.base.service.impl;

import com.garralin.design.base.config.EncryptionProperties;
import com.garralin.design.base.service.DigestService;
import com.garralin.design.base.service.EncryptionService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DigestServiceImpl implements DigestService {

    private static final Logger log = LoggerFactory.getLogger(DigestServiceImpl.class);
    private final EncryptionService encryptionService;
    private final EncryptionProperties properties;
    /**
     * Keys are lowercase "table.column" and values are the configured digest column names, kept as
     * written. The map is filled only in the constructor.
     */
    private final Map<String, String> digestColumnMap = new HashMap<>();

    public DigestServiceImpl(EncryptionService encryptionService,
                             EncryptionProperties properties) {
        this.encryptionService = encryptionService;
        this.properties = properties;
        initDigestColumnMap();
    }

    /**
     * Only the first entry of each table's column list is mapped; later entries are ignored. For
     * example, tableName "User" with columns ["Phone","Email"] and digestColumn "phone_dig" yields
     * "user.phone" -> "phone_dig". A table with a null or empty column list is skipped. Two
     * configs producing the same key leave the later value. When digest is disabled the map stays
     * empty.
     */
    private void initDigestColumnMap() {
        if (!properties.getDigest().isEnabled()) {
            return;
        }
        for (EncryptionProperties.TableFieldConfig tableConfig : properties.getDigest().getTables()) {
            String tableName = tableConfig.getTableName().toLowerCase();
            String digestColumn = tableConfig.getDigestColumn();
            if (tableConfig.getColumns() != null && !tableConfig.getColumns().isEmpty()) {
                String columnName = tableConfig.getColumns().get(0).toLowerCase();
                String key = tableName + "." + columnName;
                digestColumnMap.put(key, digestColumn);
            }
        }
        log.info("摘要列映射初始化完成: {}", digestColumnMap);
    }

    @Override
    public String calculateDigest(String data) {
        // Null and empty input are returned unchanged rather than hashed, so an empty value never
        // gets a digest.
        if (data == null || data.isEmpty()) {
            return data;
        }
        return encryptionService.hmac(data);
    }

    @Override
    public boolean verifyDigest(String data, String digest) {
        // A missing value or missing digest counts as a failed check, not an error.
        if (data == null || digest == null) {
            return false;
        }
        return encryptionService.verifyHmac(data, digest);
    }

    @Override
    public boolean isDigestEnabled(String tableName, String columnName) {
        // This checks the global switch on every call as well as the map. A null tableName or
        // columnName throws NullPointerException at toLowerCase.
        if (!properties.getDigest().isEnabled()) {
            return false;
        }
        String key = tableName.toLowerCase() + "." + columnName.toLowerCase();
        return digestColumnMap.containsKey(key);
    }

    @Override
    public String getDigestColumn(String tableName, String columnName) {
        String key = tableName.toLowerCase() + "." + columnName.toLowerCase();
        return digestColumnMap.get(key);
    }
}
