/*
 * Declares the service for SysUserApplication rows on MyBatis-Plus IService;
 * ApplicationSysServiceImpl calls these after a business admin creates or deletes applications and
 * groups.
 */
package com.garralin.design.biz.service.sys;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.design.biz.entity.SysUserApplication;

public interface SysUserApplicationService extends IService<SysUserApplication> {
    void updateUserApplication(String userId, String appId, int type, int nodeType);

    void deleteExistApplication(String userId, String appId, int appType);

    void deleteGroupIsNoChild(String userId, String groupId, int appType);
}
