package com.garralin.design.biz.service;

import com.garralin.sso.client.rpc.Result;

/**
 * <p>
 * sso-auth 服务类
 * </p>
 */
public interface ISsoAppService {

    /**
     * 判断应用是否存在
     * @param appId
     * @return
     */
    boolean exists(String appId);

    /**
     * 校验应用是否合法
     * @param appId
     * @param secret
     * @return
     */
    Result<Void> validate(String appId, String secret);

    /**
     * 回调地址是否可信：本服务的主机，或已登记系统（sys_system_ns 的 f_url）的主机
     */
    boolean allowsRedirect(String redirectUri, String serverName);
}
