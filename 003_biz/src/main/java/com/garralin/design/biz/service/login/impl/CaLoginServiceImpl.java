/*
 * Logs a user in by client certificate instead of password. validate checks the certificate with
 * the security engine, reads one field from it, finds the matching SysUser by certificate code and
 * builds an SsoUser with joined region codes and names. checkLogin then issues a ticket-granting
 * ticket, an access token and a refresh token through the SSO server managers. It stores them in
 * the current HTTP session and returns the token with user and role fields. Failures come back as
 * error responses rather than thrown exceptions.
 */
package com.garralin.design.biz.service.login.impl;

import cn.org.bjca.client.security.SecurityEngineDeal;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.base.support.StringUtils;
import com.garralin.design.biz.config.ProjectConfig;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserRole;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.service.login.ICaLoginService;
import com.garralin.design.biz.service.sys.ISysUserRoleService;
import com.garralin.design.biz.service.sys.ISysUserService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.common.CodeContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.RefreshTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 登录
 **/
@Service
public class CaLoginServiceImpl implements ICaLoginService {

    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private SysRegionMapper sysRegionMapper;
    @Autowired
    private AccessTokenManager accessTokenManager;
    @Autowired
    private ProjectConfig projectConfig;
    @Autowired
    private RefreshTokenManager refreshTokenManager;
    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;
    @Autowired
    private ISysUserRoleService sysUserRoleService;

    /**
     * oauthName is only checked for null. A null or error Result from validate ends the method
     * early, so no ticket or token is created for a certificate that did not resolve to a user.
     */
    @Override
    public ResponseDataBase checkLogin(String UserCert, String oauthName) {
        ResponseDataBase response = new ResponseDataBase();
        if (oauthName == null) {
            return ResponseDataBase.error("缺少参数oauthName");
        }
        try {
            Result<SsoUser> loginResult = validate(UserCert);
            if (loginResult == null) {
                return ResponseDataBase.error("证书验证失败请联系管理员");
            }
            if (loginResult.getCode() == Result.ERROR_CODE) {
                return ResponseDataBase.error(loginResult.getMessage());
            }

            SsoUser user = loginResult.getData();
            // 生成TGT和授权码内容
            String tgt = ticketGrantingTicketManager.generate(loginResult.getData());
            // The TGT is wrapped in a CodeContent with false and null as its other arguments, and
            // AccessTokenContent adds the configured SSO app id, so the issued token is tied to
            // this application's id.
            CodeContent codeContent = new CodeContent(tgt, false, null);

            // loginResult封装到content,方便接口访问
            Result<AccessTokenContent> authDto = Result
                    .createSuccess(new AccessTokenContent(codeContent, user, projectConfig.getSsoAppId(), null));
            // The request comes from the thread-bound Spring request context, so this only works
            // on a thread serving an HTTP request. Otherwise currentRequestAttributes throws and
            // the catch below returns an error.
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder
                    .currentRequestAttributes();
            HttpServletRequest request = servletRequestAttributes.getRequest();

            // 生成access_token
            String newAccessToken = accessTokenManager.generate(authDto.getData());
            // 记录refresh_token
            String refreshToken = refreshTokenManager.generate(authDto.getData(), newAccessToken);
            // The refresh token can only be generated once the access token exists. The stored
            // content is therefore read back, given the refresh token and created again under the
            // same access token key.
            AccessTokenContent tokenContent = accessTokenManager.get(newAccessToken);
            // 更新refresh_token到access_token中
            tokenContent.setRefreshToken(refreshToken);
            accessTokenManager.create(newAccessToken, tokenContent);

            // 构造access_token/refresh_token/以及user并保存到session
            RpcAccessToken rpcAccessToken = new RpcAccessToken(newAccessToken, this.accessTokenManager.getExpiresIn(),
                    refreshToken, authDto.getData().getUser());
            // Token, expiry, refresh token and user go into the HTTP session, and the response map
            // repeats the access token and user fields for the client.
            SessionUtils.setAccessToken(request, rpcAccessToken);
            response.put("token", rpcAccessToken.getAccessToken());
            response.put("userId", user.getId());
            response.put("username", user.getLoginName());
            response.put("alisname", user.getUserName());
            // Roles come from a MyBatis-Plus lambda query that selects only roleid for this user
            // id and casts each value to String. A user with no role rows gets an empty list.
            response.put("role", sysUserRoleService.listObjs(Wrappers.lambdaQuery(SysUserRole.class)
                    .eq(SysUserRole::getUserid, user.getId()).select(SysUserRole::getRoleid), roleId -> (String) roleId));
            response.put("status", "OK");
            response.put("validateType", "ca");
            response.put("passwordPolicy", user.getPasswordPolicy());
            response.put("userCatalog", user.getUserCatalog());
            return response;
        } catch (Exception ex) {
            ex.printStackTrace();
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    /**
     * Returns a success Result with the built SsoUser, or an error Result for return codes 0 and
     * -1 to -4. It returns null when the certificate is valid but the field is empty, when no user
     * matches, when the code is not listed, or when anything throws. checkLogin turns that null
     * into a generic certificate failure.
     */
    public Result<SsoUser> validate(String UserCert) {
        try {
            SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");// 要验证的服务实例名称
            int retValue = sed.validateCert(UserCert);
            // Only a return value of 1 counts as a valid certificate.
            if (retValue == 1) {
                // Reads the certificate value under the given OID. A null or empty value skips the
                // lookup and falls through to return null.
                String sfz = sed.getCertInfoByOid(UserCert, "2.16.840.1.113732.2");
                if (StringUtils.isNotEmpty(sfz)) {
                    // The first two characters are dropped before the lookup, so "ab123" is
                    // searched as "123". A value shorter than two characters throws, and the outer
                    // catch turns that into null.
                    sfz = sfz.substring(2);
                    // The filter string uses a field_EQ_value form. When several users share the
                    // code, only the first is used.
                    List<SysUser> users = sysUserService.queryList("certificateCode_EQ_" + sfz);
                    //做数据库校验
                    if (users != null && users.size() > 0) {
                        SysUser user = users.get(0);
                        SsoUser ssoUser = new SsoUser();
                        try {
                            List<SysRegion> regions = sysRegionMapper.queryUserRegions(user.getId());
                            // Codes and names are joined with commas in query order, so regions
                            // A01 and A02 give "A01,A02". A user with no regions gets empty
                            // strings.
                            String regionCode = regions.stream().map(i -> i.getCode()).collect(Collectors.joining(","));
                            String regionName = regions.stream().map(i -> i.getName()).collect(Collectors.joining(","));
                            ssoUser.setId(user.getId());
                            // id and userid both receive the same SysUser id.
                            ssoUser.setUserid(user.getId());
                            ssoUser.setUserName(user.getAname());
                            ssoUser.setLoginName(user.getAccout());
                            ssoUser.setRegionCode(regionCode);
                            ssoUser.setRegionName(regionName);
                            ssoUser.setUserCatalog(user.getCatalog());
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw new RuntimeException(e.getMessage());
                        }
                        return Result.createSuccess(ssoUser);
                    }
                }
            } else if (retValue == 0) {
                return Result.createError("验证时，发生未知错误，请联系管理员");
            } else if (retValue == -1) {
                return Result.createError("登录证书的根不被信任，请联系管理员");
            } else if (retValue == -2) {
                return Result.createError("登录证书超过有效期，请联系管理员");
            } else if (retValue == -3) {
                return Result.createError("登录证书为作废证书，请联系管理员");
            } else if (retValue == -4) {
                return Result.createError("登录证书被临时冻结，请联系管理员");
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
