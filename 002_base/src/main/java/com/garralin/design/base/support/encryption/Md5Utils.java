/*
 * Hex MD5 digest of a string, encoded in the given charset before hashing.
 */
package com.garralin.design.base.support.encryption;

import java.nio.charset.Charset;

import cn.hutool.crypto.digest.DigestUtil;

/**
 * MD5 摘要，32位小写十六进制
 */
public class Md5Utils {

    public static String getMD5Str(String str, String charsetName) {
        // The charset decides which bytes are hashed, so the same text gives different digests
        // under different charsets. An unknown charset name throws.
        return DigestUtil.md5Hex(str, Charset.forName(charsetName));
    }
}
