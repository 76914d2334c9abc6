package com.garralin.design.biz.service.login;

import com.garralin.sso.client.rpc.SsoUser;

import java.util.HashMap;

/**
 * 二维码方式登录
 *
 * @description: 二维码方式登录
 **/

public interface IQrLoginService {

    /**
     * 生产二维码 返回二位吗base64字符串和二维码id
     * @return
     * @throws Exception
     */
    HashMap<String, Object> generateQrCode() throws Exception;

    /**
     * 查询扫码登录信息 未做扫码返回null 否则返回登录的用户信息
     * @param qrId 二维码id
     * @return 登录用户信息
     */
    SsoUser getLoginInfo(String qrId) throws Exception;

    /**自动登录 返回true 给前端成功状态，主要作用：清理缓存的qrId
     * @param qrId 二维码id
     * @param token oauth登录令牌
     * @return true|false
     */
    Boolean autoLogin(String qrId, String token);


}
