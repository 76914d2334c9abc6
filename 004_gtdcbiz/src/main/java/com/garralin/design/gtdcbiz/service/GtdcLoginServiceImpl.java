/*
 * Authenticates users by password against an external OAuth2 provider and builds the SsoUser the
 * rest of the system uses. login checks the captcha, then loginByGtdc authenticates, fetches the
 * provider's user info, and resolves the local user by the id from the platform's user record. If
 * that user is not stored locally yet, it is synced first. The provider user info is stored in the
 * HTTP session under the class's simple name, and loginOut reads that same key to decide whether
 * to revoke the provider authentication before it invalidates the session and hands off to the
 * parent logout. Failures come back as error Results or as true, not as thrown exceptions.
 */
package com.garralin.design.gtdcbiz.service;

import com.garralin.design.base.enums.UserSysEnum;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.service.dev.impl.LocalLoginServiceImpl;
import com.garralin.design.biz.util.PasswordUtil;
import com.garralin.landteam.gac.oauth2.mini.GacOauth2Tool;
import com.garralin.landteam.gac.oauth2.mini.client.OAuth2AuthorizedClient;
import com.garralin.landteam.gac.oauth2.mini.client.support.AuthorizationCodeClientRegistration;
import com.garralin.landteam.gac.oauth2.mini.client.support.PasswordClientRegistration;
import com.garralin.landteam.gac.oauth2.mini.core.OAuth2AuthenticationException;
import com.garralin.landteam.gac.oauth2.mini.sub.GacOauth2UserInfo;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;
import com.gw.base.Gw;

import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GtdcLoginServiceImpl extends LocalLoginServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(GtdcLoginServiceImpl.class);
    @Autowired
    private SysUserMapper sysUserMapper;
    @Autowired
    private SysRegionMapper sysRegionMapper;
    @Autowired
    private GtdcUserServiceImpl gtdcUserService;
    @Autowired
    private GtdcUserSyncServiceImpl gtdcUserSyncService;

    @Autowired
    private PasswordUtil passwordUtil;

    /**
     * 获取登录类型
     *
     * @return 登录类型标识
     */
    @Override
    public String getLoginType() {
        // This is the same UserSysEnum value that GtdcUserSyncServiceImpl.getType returns, so
        // login and sync are keyed to one user system.
        return UserSysEnum.GTDJ.value;
    }

    /**
     * 系统登录
     *
     * @param username 用户名
     * @param password 密码
     * @param tel      电话
     * @param uuid     验证码uuid
     * @param code     验证码
     * @return 用户信息
     */
    @Override
    public Result<SsoUser> login(String username, String password, String tel, String uuid, String code, HttpServletRequest req) {
        // The captcha is checked outside loginByGtdc's try block, so anything validateCaptcha
        // throws is not turned into an error Result here.
        validateCaptcha(uuid, code);

        return this.loginByGtdc(username, password, tel, uuid, code,req);
    }

    private Result<SsoUser> loginByGtdc(String username, String password, String tel, String uuid, String code, HttpServletRequest req) {
        try {
            PasswordClientRegistration passwordClientRegistration = GacOauth2Tool.getGasPasswordClientRegistration();
            // The client password is first passed through passwordUtil.getRealPassword. A rejected
            // login throws OAuth2AuthenticationException, handled below, and the returned client
            // supplies the access token used as the SsoUser token.
            OAuth2AuthorizedClient oAuth2AuthorizedClient = passwordClientRegistration.authentication(username, passwordUtil.getRealPassword(password));
            GacOauth2UserInfo gacOauth2UserInfo = passwordClientRegistration.getOAuth2UserInfo(username);

            //获取本地用户信息
            SysUser gtdcUser = gtdcUserService.getSysUser(username);
            // getSysUser maps the platform's midUserId to the SysUser id, so this lookup matches
            // the rows written by the sync services.
            SysUser user = sysUserMapper.selectById(gtdcUser.getId());
            if (user == null) {
                // On a first login the user is not yet in the local table. Only this user's
                // records, organizations, org links and region links are upserted, and the row is
                // then read again.
                gtdcUserSyncService.syncUserInfoByUserName(username);
                user = sysUserMapper.selectById(gtdcUser.getId());
            }

            //设置登录用户信息到session中
            HttpSession session = req.getSession(true);
            // This attribute key is the marker loginOut checks before it revokes the provider
            // authentication.
            session.setAttribute(GacOauth2UserInfo.class.getSimpleName(), gacOauth2UserInfo);

            //设置通用的登录用户信息
            SsoUser ssoUser = new SsoUser();
            // The region codes and names are joined with commas in region order. Codes "A" and "B"
            // give "A,B", and a user with no regions gets "".
            List<SysRegion> regions = sysRegionMapper.queryUserRegions(user.getId());
            String regionCode, regionName;
            regionCode = regions.stream().map(i -> i.getCode()).collect(Collectors.joining(","));
            regionName = regions.stream().map(i -> i.getName()).collect(Collectors.joining(","));
            // The same local id goes into both id and userid.
            ssoUser.setId(user.getId());
            ssoUser.setUserid(user.getId());
            ssoUser.setUserName(user.getAname());
            ssoUser.setLoginName(user.getAccout());
            ssoUser.setRegionCode(regionCode);
            ssoUser.setRegionName(regionName);
            ssoUser.setUserCatalog(user.getCatalog());
            ssoUser.setToken(oAuth2AuthorizedClient.getAccessToken().getTokenValue());

            return Result.createSuccess(ssoUser);
        } catch (OAuth2AuthenticationException exception) {
            // The provider's error code serves both as the log message and as the error text
            // returned to the caller.
            log.error(exception.getError().getErrorCode(), exception);
            return Result.createError(exception.getError().getErrorCode());
        } catch (Exception exception) {
            log.error(exception.getMessage(), exception);
            return Result.createError(exception.getMessage());
        }
    }


    @Override
    public boolean loginOut(HttpServletRequest request, String access_token) {
        try {
            // Passing false avoids creating a new session just to log out.
            HttpSession session = request.getSession(false);
            if (session != null) {
                Object user = session.getAttribute(GacOauth2UserInfo.class.getSimpleName());
                // The provider authentication is revoked only for sessions that login marked, and
                // it is revoked by session id rather than by access_token.
                if (user != null) {
                    AuthorizationCodeClientRegistration sso = GacOauth2Tool.getGasAuthorizationCodeClientRegistration();
                    sso.revokeAuthentication(session.getId());
                }
                // invalidate is wrapped on its own so that a failure there still lets the parent
                // logout run.
                try {
                    session.invalidate();
                } catch (Exception e) {
                    Gw.log.error(e);
                }
                Gw.log.info("调用session.invalidate()");
            }
            //注销本系统的访问令牌
            super.loginOut(request, access_token);
            return true;
        } catch (Exception exception) {
            //退出出错时仍视为已退出
            Gw.log.error(exception);
            return true;
        }
    }
}
