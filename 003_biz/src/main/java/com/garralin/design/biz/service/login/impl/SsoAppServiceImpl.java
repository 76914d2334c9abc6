package com.garralin.design.biz.service.login.impl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.mapper.NsSystemMapper;
import com.garralin.design.biz.service.login.ISsoAppService;
import com.garralin.sso.client.rpc.Result;

/**
 * 单点登录接入应用：应用即系统（sys_system_ns），appId 为 f_appkey，密钥为 f_appsercet
 */
@Service
public class SsoAppServiceImpl implements ISsoAppService, com.garralin.design.biz.service.ISsoAppService {

    @Autowired
    private NsSystemMapper nsSystemMapper;

    @Override
    public boolean exists(String appId) {
        return findApp(appId) != null;
    }

    @Override
    public Result<Void> validate(String appId, String appSecret) {
        SysNsSystem app = findApp(appId);
        if (app == null) {
            return Result.createError("非法应用");
        }
        if (!app.getAppSercet().equals(appSecret)) {
            return Result.createError("appSecret有误");
        }
        return Result.success();
    }

    private SysNsSystem findApp(String appId) {
        if (appId == null) {
            return null;
        }
        return nsSystemMapper.selectOne(new LambdaQueryWrapper<SysNsSystem>().eq(SysNsSystem::getAppKey, appId).last("limit 1"));
    }
}
