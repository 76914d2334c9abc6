/*
 * Calls the external user system over HTTP with Hutool. Captcha, login and current-user calls go
 * to the configured uaa base, while user listing goes to the usrc base with passId and token
 * headers. Every JSON call passes through data, which parses the body, throws ServiceException
 * with msg when code isn't 200, and returns the data object. The public methods then map its
 * fields into SsoUser, SysNormalUserVO or SysUser.
 */
package com.garralin.design.biz.service.impl;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.design.base.exception.ServiceException;
import com.garralin.design.biz.config.ExterApiConfig;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.dto.ExternalParamDTO;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.ExternalBaseService;
import com.garralin.design.biz.vo.SysNormalUserVO;
import com.garralin.sso.client.rpc.SsoUser;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

/**
 * 第三方用户体系（数字地矿）接口调用：地址取 DigitalGD.uaa / DigitalGD.usrc，
 * 返回结构为 {code, msg, data}，code 为 200 时成功
 */
@Service
public class ExternalBaseServiceImpl implements ExternalBaseService {

    @Autowired
    private ProjectConfig.DigitalGD digitalGD;

    @Override
    public void captchaIMG(HttpServletResponse response, ExternalParamDTO dto) throws Exception {
        // The captcha is streamed back as PNG bytes without going through data, and the remote
        // Captcha-Key header is copied to the caller's response.
        HttpResponse res = HttpRequest.get(uaa(ExterApiConfig.DIGITALGD.CAPTCHA)).form("uuid", dto.getUuid()).execute();
        response.setContentType("image/png");
        response.setHeader("Captcha-Key", res.header("Captcha-Key"));
        response.getOutputStream().write(res.bodyBytes());
    }

    @Override
    public JSONObject login(ExternalParamDTO dto) throws Exception {
        // The remote data object is returned as is.
        return data(HttpRequest.post(uaa(ExterApiConfig.DIGITALGD.LOGIN)).form("username", dto.getUsername())
                .form("password", dto.getPassword()).form("code", dto.getCode()).form("uuid", dto.getUuid()));
    }

    @Override
    public SsoUser queryUserByToken(ExternalParamDTO dto) throws Exception {
        // The remote id fills both id and userid, and realName becomes the display user name.
        JSONObject user = data(HttpRequest.get(uaa(ExterApiConfig.DIGITALGD.USER_INFO)).bearerAuth(dto.getToken()));
        SsoUser ssoUser = new SsoUser();
        ssoUser.setId(user.getString("id"));
        ssoUser.setUserid(user.getString("id"));
        ssoUser.setLoginName(user.getString("username"));
        ssoUser.setUserName(user.getString("realName"));
        ssoUser.setRegionCode(user.getString("regionCode"));
        ssoUser.setRegionName(user.getString("regionName"));
        return ssoUser;
    }

    @Override
    public IPage<SysNormalUserVO> queryUserAll(ExternalParamDTO dto) throws Exception {
        JSONObject data = userPage(dto);
        // The page is built from the page, size and total reported remotely, not from the values
        // in the request.
        Page<SysNormalUserVO> page = new Page<>(data.getLongValue("page"), data.getLongValue("size"), data.getLongValue("total"));
        List<SysNormalUserVO> records = data.getJSONArray("records").toJavaList(JSONObject.class).stream().map(u -> {
            SysNormalUserVO vo = new SysNormalUserVO();
            vo.setId(u.getString("id"));
            vo.setName(u.getString("username"));
            vo.setAname(u.getString("realName"));
            vo.setTel(u.getString("phone"));
            return vo;
        }).collect(Collectors.toList());
        return page.setRecords(records);
    }

    @Override
    public SysUser queryUserInfo(ExternalParamDTO dto) throws Exception {
        // Forcing page 1 and size 1 returns only the first match for the dto's id, username or
        // phone filters; the caller's dto is changed by this.
        dto.setPage(1);
        dto.setSize(1);
        List<JSONObject> records = userPage(dto).getJSONArray("records").toJavaList(JSONObject.class);
        if (records.isEmpty()) {
            return null;
        }
        JSONObject u = records.get(0);
        SysUser user = new SysUser();
        user.setId(u.getString("id"));
        user.setName(u.getString("username"));
        // username fills both the name and the account.
        user.setAccout(u.getString("username"));
        user.setAname(u.getString("realName"));
        user.setTel(u.getString("phone"));
        return user;
    }

    private JSONObject userPage(ExternalParamDTO dto) {
        // A trailing slash on the configured base is dropped before the path is appended, so a
        // base with and one without the slash give the same URL.
        return data(HttpRequest.get(StrUtil.removeSuffix(digitalGD.getDigitalUsrc(), "/") + ExterApiConfig.DIGITALGD.USER_LIST)
                .header("passId", digitalGD.getDigitalPassId()).header("token", digitalGD.getDigitalToken())
                .form("page", dto.getPage() == null ? 1 : dto.getPage()).form("size", dto.getSize() == null ? 10 : dto.getSize())
                .form("id", dto.getUserId()).form("username", dto.getUsername()).form("phone", dto.getTelPhone()));
    }

    private String uaa(String path) {
        return StrUtil.removeSuffix(digitalGD.getDigitalUaa(), "/") + path;
    }

    private JSONObject data(HttpRequest request) {
        JSONObject body = JSON.parseObject(request.execute().body());
        // A missing code reads as 0 and so also counts as failure.
        if (body.getIntValue("code") != 200) {
            throw new ServiceException(body.getString("msg"));
        }
        return body.getJSONObject("data");
    }
}
