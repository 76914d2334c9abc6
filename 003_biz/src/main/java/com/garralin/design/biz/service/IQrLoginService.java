package com.garralin.design.biz.service;

import com.garralin.sso.client.rpc.SsoUser;

import java.util.HashMap;

/** 二维码*/
public interface IQrLoginService {
    /**
     * 二维码生成
     * @return
     */
    HashMap<String, Object> generateQrCode()  throws Exception ;

    /**
     * 查询登录状态
     * @param uuid
     * @return
     */
    SsoUser getLoginInfo(String uuid)throws Exception;


    /**
     * 自动登录
     * @param uuid
     * @param token
     * @return
     */
    Boolean autoLogin(String uuid,String token);
}
