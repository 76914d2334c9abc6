/*
 * Names of the keys under which configuration values are stored and read. Each value equals its
 * constant's name except KEY_REGION_CODE, whose value drops the KEY_ part.
 */
package com.garralin.design.base.constants;

/**
 * 配置信息中存在在redis内存中的值的key
 *
 */
public abstract class KeyConstants {
    public static final String KEY_REGION_CODE = "REGION_CODE";
    public static final String KEY_SYSTITLE = "KEY_SYSTITLE";
    public static final String IME_SERVER = "IME_SERVER";
    public static final String ZABBIX_SERVER = "ZABBIX_SERVER";
    public static final String ZABBIX_USER = "ZABBIX_USER";
    public static final String ZABBIX_PASSWORD = "ZABBIX_PASSWORD";
    public static final String ZABBIX_MAPID = "ZABBIX_MAPID";

    /**
     * The only value here that ends in an underscore rather than being a complete word.
     */
    public static final String REDIS_QR_PREFIX = "QR_";
}
