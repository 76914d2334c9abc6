package com.garralin.design.biz.dto;

import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysNsSystem;

import java.util.List;

import lombok.Data;

/**
 * 角色分配应用功能
 */
@Data
public class RoleAppsDTO {

    /**
     * 角色id
     */
    private String roleId;

    /**
     * 应用
     */
    private List<SysApplication> apps;

    /**
     * 应用服务系统
     */
    private List<SysNsSystem> systems;
}
