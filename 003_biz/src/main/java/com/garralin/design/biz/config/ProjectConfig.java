/*
 * Spring bean that exposes image-storage and single-sign-on settings. Each setting is injected
 * from a property through @Value and read through a plain getter. A nested static bean, registered
 * separately under the name DigitalGDConfig, holds the DigitalGD connection settings with fallback
 * values. Both beans are singleton-scoped by default, so a setter call changes the value seen by
 * every class that has the bean injected. Only getSsoTimeout adds logic, by replacing a
 * non-positive timeout.
 */
package com.garralin.design.biz.config;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ProjectConfig {

    /**
     * The outer placeholders give no fallback after a colon, so each of these properties has to be
     * defined for the injection to resolve.
     */
    @Value(value = "${ImgConfig.saveDir}")
    private String imgSaveDir;

    @Value(value = "${ImgConfig.saveUrl}")
    private String imgSaveUrl;

    @Value(value = "${ImgConfig.accessUrl}")
    private String imgAccessUrl;

    /**
     * Kept as the raw property string rather than a boolean, so interpreting it is left to
     * callers.
     */
    @Value(value = "${sso.enable}")
    private String ssoEnable;

    @Value(value = "${sso.session.manager}")
    private String ssoSessionManager;

    /**
     * Spring converts the property text to int at injection, so a non-numeric value stops the bean
     * from being created.
     */
    @Value(value = "${sso.timeout}")
    private int ssoTimeout;

    @Value(value = "${sso.server.url}")
    private String ssoServerUrl;

    @Value(value = "${sso.app.loginApi}")
    private String ssoAppLoginApi;

    @Value(value = "${sso.app.id}")
    private String ssoAppId;

    @Value(value = "${sso.app.secret}")
    private String ssoAppSecret;

    @Value(value = "${sso.setting.login-page}")
    private String loginPageType;

    /**
     * 返回 图片保存路径
     *
     * @return String
     */
    public String getImgSaveDir() {
        return imgSaveDir;
    }

    public void setImgSaveDir(String imgSaveDir) {
        this.imgSaveDir = imgSaveDir;
    }

    /**
     * 返回 图片保存地址
     *
     * @return String
     */
    public String getImgSaveUrl() {
        return imgSaveUrl;
    }

    public void setImgSaveUrl(String imgSaveUrl) {
        this.imgSaveUrl = imgSaveUrl;
    }

    /**
     * 返回 图片访问地址
     *
     * @return String
     */
    public String getImgAccessUrl() {
        return imgAccessUrl;
    }

    public void setImgAccessUrl(String imgAccessUrl) {
        this.imgAccessUrl = imgAccessUrl;
    }

    /**
     * 是否开启统一用户中心
     *
     * @return String
     */
    public String getSsoEnable() {
        return ssoEnable;
    }

    public void setSsoEnable(String ssoEnable) {
        this.ssoEnable = ssoEnable;
    }

    /**
     * 验证session
     *
     * @return String
     */
    public String getSsoSessionManager() {
        return ssoSessionManager;
    }

    public void setSsoSessionManager(String ssoSessionManager) {
        this.ssoSessionManager = ssoSessionManager;
    }

    /**
     * A zero or negative configured timeout is replaced by the default of sso.timeout (7200
     * seconds) and written back to the field. Any positive value passes through unchanged.
     */
    public int getSsoTimeout() {
        if (ssoTimeout <= 0) {
            // Writing the default back means later calls skip this branch; for example, a
            // configured -5 becomes 7200 on the first call and stays 7200 afterwards.
            ssoTimeout = 7200;
        }
        return ssoTimeout;
    }

    public void setSsoTimeout(int ssoTimeout) {
        this.ssoTimeout = ssoTimeout;
    }

    public String getSsoServerUrl() {
        return ssoServerUrl;
    }

    public void setSsoServerUrl(String ssoServerUrl) {
        this.ssoServerUrl = ssoServerUrl;
    }

    public String getSsoAppLoginApi() {
        return ssoAppLoginApi;
    }

    public void setSsoAppLoginApi(String ssoAppLoginApi) {
        this.ssoAppLoginApi = ssoAppLoginApi;
    }

    public String getSsoAppId() {
        return ssoAppId;
    }

    public void setSsoAppId(String ssoAppId) {
        this.ssoAppId = ssoAppId;
    }

    public String getSsoAppSecret() {
        return ssoAppSecret;
    }

    public void setSsoAppSecret(String ssoAppSecret) {
        this.ssoAppSecret = ssoAppSecret;
    }

    public String getLoginPageType() {
        return loginPageType;
    }

    public void setLoginPageType(String loginPageType) {
        this.loginPageType = loginPageType;
    }

    @Component(value = "DigitalGDConfig")
    @Data
    public static class DigitalGD {
        /**
         * Text after the first colon in each placeholder is the value used when the DigitalGD
         * property is not set.
         */
        @Value(value = "${DigitalGD.uaa:http://172.16.32.23:33494/services/am-uaa/}")
        private String DigitalUaa;

        @Value(value = "${DigitalGD.usrc:http://172.16.32.23:33494/services/am-usrc/}")
        private String DigitalUsrc;

        @Value(value = "${DigitalGD.passId:YOUR_PASS_ID}")
        private String DigitalPassId;

        @Value(value = "${DigitalGD.token:YOUR_TOKEN}")
        private String DigitalToken;

        @Value(value = "${DigitalGD.Rsa:MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBANL378k3RiZHWx5AfJqdH9xRNBmD9wGD2iRe41HdTNF8RUhNnHit5NpMNtGL0NPTSSpPjjI1kJfVorRvaQerUgkCAwEAAQ==}")
        private String DigitalToRsa;

        @Value(value = "${DigitalGD.RsaSecret:}")
        private String DigitalToRsaSecret;

        @Value(value = "${DigitalGD.passIdTif:YOUR_PASS_ID_TIF}")
        private String DigitalPassIdTif;

        @Value(value = "${DigitalGD.tokenTif:YOUR_TOKEN_TIF}")
        private String DigitalTokenTif;
    }

}
