/*
 * Supplies a bearer Authorization header taken from the signed-in user's session. After startup,
 * run installs this object as the request-parameter provider of the UCS and bus-user Res3 SDKs.
 * getHeaders reads the request bound to the current thread, so those SDK calls work only while
 * serving a web request whose session already holds the user info stored by the SSO login
 * callback.
 */
package com.garralin.design.gtdcbiz.config;

import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2UserInfo;
import com.garralin.landteam.platform.bususer.BusUserRes3Sdk;
import com.garralin.landteam.platform.ucs.UcsRes3UserSdk;
import com.garralin.platform.gac.res3.sdk.core.Res3RequestParamProvider;

import javax.servlet.http.HttpSession;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.util.MultiValueMap;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Component
@ConditionalOnProperty(name="gac.oauth2.enable",havingValue="true")
public class Res3UserSdkAuthProvider implements Res3RequestParamProvider, ApplicationRunner {
    @Override
    public void run(ApplicationArguments args) throws Exception {
        UcsRes3UserSdk.getRes3ServiceProvider().setRequestParamProvider(this);
        BusUserRes3Sdk.getRes3ServiceProvider().setRequestParamProvider(this);
    }

    @Override
    public MultiValueMap<String, String> getHeaders() {
        HttpHeaders headers = new HttpHeaders();
        //从session中获取用户信息
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder
                .currentRequestAttributes();
        // getSession() creates a new, empty session if none exists, and that case then reaches the
        // exception below.
        HttpSession session = servletRequestAttributes.getRequest().getSession();
        // The attribute key is the simple class name, the same key GtyLoginController writes after
        // sign-on.
        GacOauth2UserInfo user = (GacOauth2UserInfo) session.getAttribute(GacOauth2UserInfo.class.getSimpleName());
        if (user == null) {
            throw new RuntimeException("sdk调用必须有认证用户信息");
        }
        headers.add(HttpHeaders.AUTHORIZATION, "Bearer " + user.getAccessToken());
        return headers;
    }

    @Override
    public MultiValueMap<String, Object> getParams() {
        return null;
    }
}
