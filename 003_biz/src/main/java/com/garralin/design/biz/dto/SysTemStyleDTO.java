/*
 * Carries a subsystem style record's id, name and style text.
 */
package com.garralin.design.biz.dto;

import lombok.Data;

/**
 * 子系统样式配置
 */
@Data
public class SysTemStyleDTO {

    private String id;

    private String name;

    private String style;
}
