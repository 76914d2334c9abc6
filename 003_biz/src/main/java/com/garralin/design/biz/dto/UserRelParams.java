package com.garralin.design.biz.dto;

import java.util.List;

import lombok.Data;

/**
 * 用户关联参数
 */
@Data
public class UserRelParams {

    /**
     * The fields are package-private. Lombok Data generates the public getters and setters.
     */
    List<String> roles;// 角色
    List<String> organizations;// 机构
    String avatar;// 头像
    List<String> permissons;// 权限
    List<String> regions;// 行政区划
}
