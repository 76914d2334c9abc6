/*
 * Declares the digest contract: computing a digest string for a value, checking a value against a
 * stored digest, and looking up which table columns carry a digest.
 */
package com.garralin.design.base.service;

public interface DigestService {

    /**
     * 生成摘要（SM3）
     */
    String calculateDigest(String data);

    /**
     * 校验摘要
     */
    boolean verifyDigest(String data, String digest);

    /**
     * 检查表字段是否启用摘要
     */
    boolean isDigestEnabled(String tableName, String columnName);

    /**
     * 获取表字段对应的摘要列名
     */
    String getDigestColumn(String tableName, String columnName);
}
