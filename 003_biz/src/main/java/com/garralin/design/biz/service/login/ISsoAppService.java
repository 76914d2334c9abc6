package com.garralin.design.biz.service.login;

import com.garralin.sso.client.rpc.Result;

/**
 * 管理sso平台对于本项目的的应用
 *
 */
public interface ISsoAppService {

    /**
     * 判断 sso 应用 id 是否存在
     *
     * @return true|false
     */
    boolean exists(String appId);

    /**
     * 校验 sso 应用 id 和密钥是否一致
     */
    Result<Void> validate(String appId, String appSecret);

    /**
     * 回调地址是否可信：本服务的主机，或已登记系统（sys_system_ns 的 f_url）的主机
     */
    boolean allowsRedirect(String redirectUri, String serverName);
}
