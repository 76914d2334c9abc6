/*
 * Holds the result of a file upload: relative and absolute paths, a URL to reach it and its bytes;
 * Lombok @Data generates the accessors.
 */
package com.garralin.design.base.base.dto;

import lombok.Data;

@Data
public class FileUploadResponse {
    /**
     * 文件相对路径
     */
    private String relativePath;
    /**
     * 文件绝对路径
     */
    private String absolutePath;
    /**
     * 访问的URL路径
     */
    private String objectUrl;
    /**
     * 文件字节流
     */
    private Byte[] byteStream;
}
