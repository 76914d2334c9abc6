/*
 * Holds single sign-on settings that Spring injects from sso.* properties into the fields when the
 * component is created, each with a default used when the property is absent. Getters hand the
 * values to other beans, and setters let code replace them later without any check. Missing text
 * properties become either an empty string or the literal text "null", so callers must test for
 * these rather than for a Java null.
 */
package com.garralin.design.base.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class SsoConfigProp {

    /**
     * Defaults to false, so SSO stays off unless sso.enable is set.
     */
    @Value("${sso.enable:false}")
    private boolean enable;
    /**
     * Falls back to redis when sso.session.manager is not set.
     */
    @Value("${sso.session.manager:redis}")
    private String sessionManager;
    @Value("${sso.timeout:7200}")
    private int timeout;
    /**
     * The default is the four-letter string "null", not a Java null, so an unset URL still gives a
     * non-null value that callers must compare as text.
     */
    @Value("${sso.server.url:null}")
    private String serverUrl;
    /**
     * Nothing after the colon means the field becomes an empty string, never null, when the
     * property is missing.
     */
    @Value("${sso.setting.login-type:}")
    private String loginType;
    /**
     * Like the server URL, an unset login path becomes the text "null".
     */
    @Value("${sso.setting.login-path:null}")
    private String loginPath;
    /**
     * Falls back to custom when no login page is configured.
     */
    @Value("${sso.setting.login-page:custom}")
    private String loginPage;
    @Value("${sso.setting.qr-timeout:300}")
    private int qrTimeout;
    /**
     * appLoginApi, appId and appSecret below all default to an empty string when unset.
     */
    @Value("${sso.app.loginApi:}")
    private String appLoginApi;
    @Value("${sso.app.id:}")
    private String appId;
    @Value("${sso.app.secret:}")
    private String appSecret;
    @Value("${sso.setting.sync-type:}")
    private String syncType;

    public boolean isEnable() {
        return enable;
    }

    public String getSessionManager() {
        return sessionManager;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getLoginPath() {
        return loginPath;
    }

    public String getLoginPage() {
        return loginPage;
    }

    public int getQrTimeout() {
        return qrTimeout;
    }

    public String getAppLoginApi() {
        return appLoginApi;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getSyncType() {
        return syncType;
    }

    /**
     * Setters overwrite the injected values directly, with no validation of the new value.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setSessionManager(String sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }

    public void setQrTimeout(int qrTimeout) {
        this.qrTimeout = qrTimeout;
    }

    public void setAppLoginApi(String appLoginApi) {
        this.appLoginApi = appLoginApi;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    @Override
    public String toString() {
        // Builds the text through the getters, listing all twelve fields in the order they are
        // declared.
        return "SsoConfigProp(enable=" + this.isEnable() + ", sessionManager=" + this.getSessionManager() + ", timeout=" + this.getTimeout() + ", serverUrl=" + this.getServerUrl() + ", loginType=" + this.getLoginType() + ", loginPath=" + this.getLoginPath() + ", loginPage=" + this.getLoginPage() + ", qrTimeout=" + this.getQrTimeout() + ", appLoginApi=" + this.getAppLoginApi() + ", appId=" + this.getAppId() + ", appSecret=" + this.getAppSecret() + ", syncType=" + this.getSyncType() + ")";
    }
}
