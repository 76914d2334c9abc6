/*
 * Describes one user system or login method; the Lombok builder and both constructors let it be
 * built fluently or field by field.
 */
package com.garralin.design.biz.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户体系(登录方式)信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserSysDTO {

    private String value;

    private String name;

    private String type;

    /**
     * 是否同步用户
     */
    private Boolean sync;
}
