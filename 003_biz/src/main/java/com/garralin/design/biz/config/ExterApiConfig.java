/*
 * Holds the relative request paths of the 数字地矿 external system as string constants: captcha,
 * login, current user info, single sign-on callback, logout, user page and organization page.
 * Callers add these paths to a base address of their own.
 */
package com.garralin.design.biz.config;

import org.springframework.stereotype.Component;

/**
 * Spring registers this class as a bean, but it holds no state. The paths are static constants, so
 * they can be read without injection.
 */
@Component
public class ExterApiConfig {

    /**
     * 数字地矿外部系统接口
     */
    public static class DIGITALGD{
        /**
         * 验证码
         */
        public static final String CAPTCHA ="/uaa/auth/captcha";

        /**
         * 登录
         */
        public static final String LOGIN ="/uaa/auth/login";

        /**
         * 用户信息
         */
        public static final String USER_INFO ="/uaa/auth/user";
        /**
         * 单点登陆
         */
        public static final String SSO_LOGIN ="/uaa/social/sso/callback";

        /**
         * 登出
         */
        public static final String LOGOUT ="/uaa/auth//logout";

        /**
         * 用户列表查询
         */
        public static final String USER_LIST ="/usrc/open-api/user/page";

        /**
         * 部门查询
         */
        public static final String ORG_LIST ="/usrc/open-api/org/orgPage";
    }

}
