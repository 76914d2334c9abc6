/*
 * Checks the rest program's service layer through its Spring beans rather than over HTTP, apart
 * from one app login used to get a token. The first test compares the injected login service with
 * what the login factory picks. It then builds a second factory by hand with a mocked service and
 * tries several login-type settings. The other tests seed rows with the shared JdbcTemplate, run
 * the local login, logout, login-limit and user-sync services on them, and read the results back
 * from the tables. Each seeding test deletes its rows in a finally block, so a failed assertion
 * does not leave them in the database.
 */
package com.garralin.design.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.garralin.design.base.config.SsoConfigProp;
import com.garralin.design.biz.dto.UserSyncDTO;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserOrganization;
import com.garralin.design.biz.entity.SysUserRegion;
import com.garralin.design.biz.service.dev.IUnityLoginService;
import com.garralin.design.biz.service.dev.impl.LocalLoginServiceImpl;
import com.garralin.design.biz.service.dev.impl.LocalUserSyncServiceImpl;
import com.garralin.design.biz.service.dev.impl.LoginSysFactory;
import com.garralin.design.biz.service.login.ICaptchaService;
import com.garralin.design.biz.service.sys.SysUserLimitService;
import com.garralin.sso.server.session.AccessTokenManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The newer service layer inside the rest program: the login service choice, the local login's checks,
 * the login limits and the user sync's merge.
 */
class NewLayerRulesTest extends RestProgramTest {

    /**
     * The bean Spring injects for the login interface; the first test checks that it is the local
     * login.
     */
    @Autowired
    private IUnityLoginService unityLoginService;
    @Autowired
    private LoginSysFactory loginSysFactory;
    @Autowired
    private ICaptchaService captchaService;
    @Autowired
    private AccessTokenManager accessTokenManager;
    @Autowired
    private SysUserLimitService userLimitService;
    @Autowired
    private LocalUserSyncServiceImpl userSyncService;

    @Test
    void loginServiceChosenByLoginType() {
        // login-type 0: the local login is what by-type injection and the factory both give
        assertTrue(unityLoginService instanceof LocalLoginServiceImpl);
        assertSame(unityLoginService, loginSysFactory.getService());

        // A mocked second service that reports login type "1", so the factory has two candidates
        // to choose between.
        IUnityLoginService gtdc = mock(IUnityLoginService.class);
        when(gtdc.getLoginType()).thenReturn("1");
        // A factory built outside Spring. ReflectionTestUtils writes the config and the service
        // list straight into its fields, and the same config object is changed between calls to
        // getService.
        LoginSysFactory factory = new LoginSysFactory();
        SsoConfigProp config = new SsoConfigProp();
        ReflectionTestUtils.setField(factory, "ssoConfigProp", config);
        // The local service comes first in the list and the mock second.
        ReflectionTestUtils.setField(factory, "loginServices", Arrays.asList(unityLoginService, gtdc));
        // A setting naming "1", alone or among comma-separated types such as "2, 1", selects the
        // mock.
        for (String type : new String[]{"1", "2, 1"}) {
            config.setLoginType(type);
            assertSame(gtdc, factory.getService(), type);
        }
        // An empty setting, or one naming only a type that no listed service reports, falls back
        // to the local login.
        for (String type : new String[]{"", "2"}) {
            config.setLoginType(type);
            assertSame(unityLoginService, factory.getService(), type);
        }
    }

    @Test
    void localLoginChecks() throws Exception {
        // Three users: t-init and t-lock are active with status 1, and t-off has status 0.
        jdbc.update("INSERT INTO sys_user (f_id, f_name, f_accout, f_status) VALUES ('t-init', 't-init', 't-init', 1),"
                + " ('t-off', 't-off', 't-off', 0), ('t-lock', 't-lock', 't-lock', 1)");
        // Matching security rows: t-init keeps the initial password, t-lock is the only locked one
        // (f_lock 1), and the other two have password p.
        jdbc.update("INSERT INTO sys_user_security (f_id, f_password, f_lock) VALUES ('t-init', ?, 0), ('t-off', 'p', 0),"
                + " ('t-lock', 'p', 1)", LocalLoginServiceImpl.INIT_PASSWORD);
        // The finally block removes the seeded rows even when an assertion fails.
        try {
            MockHttpServletRequest request = new MockHttpServletRequest();
            assertEquals(1, unityLoginService.login("admin", ADMIN_PASSWORD).getData().getUserCatalog());
            // An empty captcha uid and empty captcha text do not block the login.
            assertTrue(unityLoginService.login("admin", ADMIN_PASSWORD, "", "", "", request).isSuccess());
            captchaService.storeCaptcha("t-uid", "abcd");
            // The captcha was stored as lowercase "abcd", so success with "ABCD" shows the
            // comparison ignores case. "abce" differs in one letter and is refused with a captcha
            // message.
            assertTrue(unityLoginService.login("admin", ADMIN_PASSWORD, "", "t-uid", "ABCD", request).isSuccess());
            assertTrue(unityLoginService.login("admin", ADMIN_PASSWORD, "", "t-uid", "abce", request).getMessage().contains("验证码"));
            // Each refusal is checked by a word in its message: wrong password, unknown account,
            // disabled account (t-off, status 0) and locked account (t-lock, f_lock 1).
            assertTrue(unityLoginService.login("admin", "bad").getMessage().contains("密码"));
            assertTrue(unityLoginService.login("nobody", "p").getMessage().contains("不存在"));
            assertTrue(unityLoginService.login("t-off", "p").getMessage().contains("停用"));
            assertTrue(unityLoginService.login("t-lock", "p").getMessage().contains("锁定"));
            // still on the initial password: must reset after login
            assertTrue(unityLoginService.login("t-init", LocalLoginServiceImpl.INIT_PASSWORD).isSuccess());
            // Only the user still on the initial password must reset it; user id 1 need not.
            assertTrue(unityLoginService.checkIsResetPassword("t-init"));
            assertFalse(unityLoginService.checkIsResetPassword("1"));

            // A real token from the app login over HTTP, so logout has a stored session to remove.
            String token = appLogin("admin", ADMIN_PASSWORD);
            assertTrue(unityLoginService.loginOut(request, token));
            // After logout the token manager no longer holds the token, so a second logout with
            // the same token returns false.
            assertNull(accessTokenManager.get(token));
            assertFalse(unityLoginService.loginOut(request, token));

            // login limits: none, expired, current
            assertTrue(userLimitService.isValid("t-init", "t-mod"));
            // A window from two days ago to one day ago has already ended, so the user is refused
            // for t-mod.
            jdbc.update("INSERT INTO sys_user_limit (f_id, f_userid, f_moduletype, f_startdate, f_enddate) VALUES"
                    + " ('t-lim', 't-init', 't-mod', now() - interval '2 day', now() - interval '1 day')");
            assertFalse(userLimitService.isValid("t-init", "t-mod"));
            // Moving the end to one day ahead puts now inside the window, so the user is allowed
            // again.
            jdbc.update("UPDATE sys_user_limit SET f_enddate = now() + interval '1 day' WHERE f_id = 't-lim'");
            assertTrue(userLimitService.isValid("t-init", "t-mod"));
        } finally {
            jdbc.update("DELETE FROM sys_user WHERE f_id IN ('t-init', 't-off', 't-lock')");
            jdbc.update("DELETE FROM sys_user_security WHERE f_id IN ('t-init', 't-off', 't-lock')");
            jdbc.update("DELETE FROM sys_user_limit WHERE f_id = 't-lim'");
        }
    }

    @Test
    void userSyncMerges() {
        // An existing user whose f_aname is "old", already linked to organisation t-so0.
        jdbc.update("INSERT INTO sys_user (f_id, f_name, f_accout, f_aname, f_status) VALUES ('t-su1', 't-su1', 't-su1', 'old', 1)");
        jdbc.update("INSERT INTO sys_user_organization (f_id, f_userid, f_orgid) VALUES ('t-suo0', 't-su1', 't-so0')");
        try {
            // A null payload gets the nothing-to-sync message.
            assertEquals("无用户信息需要同步！", userSyncService.syncUserInfo(null));
            UserSyncDTO dto = new UserSyncDTO();
            // One user that already exists and one that does not, so the sync must update the
            // first and insert the second.
            dto.setUsers(Arrays.asList(user("t-su1", "new"), user("t-su2", "two")));
            SysOrganization org = new SysOrganization();
            org.setId("t-so1");
            org.setName("t-org");
            org.setPid("0");
            org.setLevel(1);
            dto.setOrgs(Collections.singletonList(org));
            SysUserOrganization userOrg = new SysUserOrganization();
            userOrg.setUserid("t-su1");
            userOrg.setOrgid("t-so1");
            // The link ties t-su1 to t-so1, next to its existing t-so0 link.
            dto.setUserOrgs(Collections.singletonList(userOrg));
            SysUserRegion userRegion = new SysUserRegion();
            userRegion.setUserid("t-su2");
            userRegion.setRegioncode("t-430000");
            dto.setUserRegions(Collections.singletonList(userRegion));

            // The first run writes everything. The second run, with the same payload, reports zero
            // user-organisation links and zero user regions, so links already present are not
            // added again.
            userSyncService.syncUserInfo(dto);
            assertTrue(userSyncService.syncUserInfo(dto).contains("0个用户-组织机构关系,0个用户行政区"));

            // The existing user's f_aname is overwritten from "old" to "new", not kept.
            assertEquals("new", jdbc.queryForObject("SELECT f_aname FROM sys_user WHERE f_id = 't-su1'", String.class));
            // The new user, the organisation and the region link each exist exactly once after the
            // two runs.
            assertEquals(1, count("sys_user WHERE f_id = 't-su2'"));
            assertEquals(1, count("sys_organization WHERE f_id = 't-so1'"));
            // the existing link stays, the new one is added once
            assertEquals(2, count("sys_user_organization WHERE f_userid = 't-su1'"));
            assertEquals(1, count("sys_user_region WHERE f_userid = 't-su2'"));
        } finally {
            jdbc.update("DELETE FROM sys_user WHERE f_id IN ('t-su1', 't-su2')");
            jdbc.update("DELETE FROM sys_organization WHERE f_id = 't-so1'");
            // Deleting links by user id also removes the seeded t-so0 link.
            jdbc.update("DELETE FROM sys_user_organization WHERE f_userid IN ('t-su1', 't-su2')");
            jdbc.update("DELETE FROM sys_user_region WHERE f_userid IN ('t-su1', 't-su2')");
        }
    }

    /**
     * Builds an active user (status 1) whose name and account both equal its id; only f_aname
     * differs between the two users built here.
     */
    private static SysUser user(String id, String aname) {
        SysUser user = new SysUser();
        user.setId(id);
        user.setName(id);
        user.setAccout(id);
        user.setAname(aname);
        user.setStatus((short) 1);
        return user;
    }

    /**
     * Counts the rows of a table plus WHERE clause appended as text; every caller passes a fixed
     * literal.
     */
    private int count(String from) {
        return jdbc.queryForObject("SELECT count(*) FROM " + from, Integer.class);
    }
}
