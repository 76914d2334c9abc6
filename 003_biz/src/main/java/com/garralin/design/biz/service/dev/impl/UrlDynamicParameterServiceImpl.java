/*
 * Fills the {{xzqCode}} and {{xzqName}} placeholders in a URL with the region code and region name
 * of the user from CommonLoginUserUtil.getUser(). String.replace swaps every occurrence. When
 * there is no user, the URL is returned unchanged.
 */
package com.garralin.design.biz.service.dev.impl;

import com.garralin.design.biz.service.dev.IUrlDynamicParameterService;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import org.springframework.stereotype.Service;

@Service
public class UrlDynamicParameterServiceImpl implements IUrlDynamicParameterService {
    @Override
    public String replace(String url) {
        String xzqCodeParam = "{{xzqCode}}";
        String xzqNameParam = "{{xzqName}}";

        SsoUser ssoUser = CommonLoginUserUtil.getUser();
        if(ssoUser!=null){
            url = url.replace(xzqCodeParam,ssoUser.getRegionCode());
            url = url.replace(xzqNameParam,ssoUser.getRegionName());
        }

        return url;
    }
}
