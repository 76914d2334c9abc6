package com.garralin.design.biz.service.dev;

import com.garralin.design.biz.dto.UserSyncDTO;

/**
 * 用户同步服务，每种用户体系一个实现
 */
public interface IUserSyncService {

    /**
     * 从用户体系获取用户、机构及其关联信息
     * @return 同步信息，没有时为null
     */
    UserSyncDTO getUserInfo();

    /**
     * 将同步信息保存到本地
     * @param userInfo 同步信息
     * @return 同步结果描述
     */
    String syncUserInfo(UserSyncDTO userInfo);

    /**
     * 用户体系类型，与 sso.setting.login-type 取值相同（UserSysEnum）
     * @return 类型
     */
    String getType();
}
