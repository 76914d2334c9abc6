/*
 * Carries an application build request's identity, name, applicant and publish status between
 * layers.
 */
package com.garralin.design.biz.dto;

import lombok.Data;

/**
 * 应用构建申请参数
 */
@Data
public class SysAppBuildDTO {

    private String id;

    /**
     * 名称
     */
    private String name;

    /**
     * 申请人id
     */
    private String creatorid;

    /**
     * 发布状态
     */
    private Integer status;
}
