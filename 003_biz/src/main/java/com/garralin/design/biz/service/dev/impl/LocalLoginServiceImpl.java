/*
 * Authenticates against the local user tables. Both login overloads end in doLogin, which finds
 * the user by name or account, checks status, password and lock, then builds an SsoUser carrying
 * the user's regions joined with commas. The request overload checks the captcha first. Captcha
 * images and texts are stored through ICaptchaService under a uid that validateCaptcha later reads
 * back. Logout ends the servlet session and removes the access token, plus its ticket-granting
 * ticket when one is present.
 */
package com.garralin.design.biz.service.dev.impl;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.design.base.enums.UserSysEnum;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserSecurity;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.mapper.SysUserSecurityMapper;
import com.garralin.design.biz.service.dev.IUnityLoginService;
import com.garralin.design.biz.service.login.ICaptchaService;
import com.garralin.design.biz.util.PasswordUtil;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.SessionUtils;
import com.garralin.sso.server.common.AccessTokenContent;
import com.garralin.sso.server.session.AccessTokenManager;
import com.garralin.sso.server.session.TicketGrantingTicketManager;
import com.google.code.kaptcha.impl.DefaultKaptcha;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 本地数据库用户登录（集成框架用户，登录类型 0）
 */
@Service
public class LocalLoginServiceImpl implements IUnityLoginService {

    private static final Logger log = LoggerFactory.getLogger(LocalLoginServiceImpl.class);

    /**
     * 新建用户的初始密码（MD5），与用户管理创建用户时写入的默认密码相同
     */
    public static final String INIT_PASSWORD = "e1eaefff2b0db057ead93db2a5259b52";

    @Autowired
    private SysUserMapper sysUserMapper;
    @Autowired
    private SysUserSecurityMapper sysUserSecurityMapper;
    @Autowired
    private SysRegionMapper sysRegionMapper;
    @Autowired
    private PasswordUtil passwordUtil;
    @Autowired
    private ICaptchaService captchaService;
    @Autowired
    private DefaultKaptcha defaultKaptcha;
    @Autowired
    private AccessTokenManager accessTokenManager;
    @Autowired
    private TicketGrantingTicketManager ticketGrantingTicketManager;

    /**
     * 是否强制修改初始密码
     */
    @Value("${password.forceChangeInitPWD:true}")
    private Boolean forceChangeInitPWD;

    @Override
    public Result<SsoUser> login(String username, String password) {
        return doLogin(username, password);
    }

    @Override
    public Result<SsoUser> login(String username, String password, String tel, String uuid, String code, HttpServletRequest request) {
        try {
            // validateCaptcha signals failure by throwing. The message is turned into an error
            // Result here, so callers get a Result instead of an exception.
            validateCaptcha(uuid, code);
        } catch (RuntimeException e) {
            return Result.createError(e.getMessage());
        }
        return doLogin(username, password);
    }

    /**
     * 登录后由前端调用（/login/validSecure）：仍在使用初始密码的用户需要重置密码
     */
    @Override
    public boolean checkIsResetPassword(String userId) {
        // Returns false when the flag is off (the property defaults to true) or the id is blank,
        // and no database read happens then.
        if (!Boolean.TRUE.equals(forceChangeInitPWD) || StrUtil.isBlank(userId)) {
            return false;
        }
        SysUserSecurity security = sysUserSecurityMapper.selectById(userId);
        // A missing security row means no reset is needed. This comparison is case-sensitive,
        // whereas matchPassword ignores case.
        return security != null && INIT_PASSWORD.equals(security.getPassword());
    }

    @Override
    public void createCaptchaPng(HttpServletRequest request, HttpServletResponse response, String uid) {
        //前端可传图片宽和高
        BufferedImage image = captchaService.createImageCaptcha(uid, request.getParameter("w"), request.getParameter("h"), request, response);
        // The content type is set before the output stream is opened so that it applies to the
        // response.
        response.setContentType("image/png");
        try (ServletOutputStream out = response.getOutputStream()) {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // Write failures are only logged, and the method returns normally.
            log.error("输出验证码图片失败", e);
        }
    }

    @Override
    public Object createCaptchaText(HttpServletRequest request) {
        // Unlike createCaptchaPng, this method generates the uid itself and returns it with the
        // text. The client must send this uid back as the captcha key.
        String text = defaultKaptcha.createText();
        //利用uuid生成一个唯一标识作为key存储验证码
        String uid = UUID.randomUUID().toString();
        captchaService.storeCaptcha(uid, text);
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("text", text);
        return map;
    }

    /**
     * 结束会话并注销访问令牌及其所属的服务端票据
     */
    @Override
    public boolean loginOut(HttpServletRequest request, String token) {
        // The session is invalidated first, so it ends even when the token is unknown and false is
        // returned.
        SessionUtils.invalidate(request);
        AccessTokenContent content = accessTokenManager.get(token);
        if (content == null) {
            return false;
        }
        // The TGT comes from the token's code content, and either one may be null. In that case
        // only the token itself is removed.
        String tgt = content.getCodeContent() == null ? null : content.getCodeContent().getTgt();
        if (StrUtil.isNotBlank(tgt)) {
            ticketGrantingTicketManager.remove(tgt);
            // Both managers are called with the TGT before the single token is removed by
            // removeToken.
            accessTokenManager.remove(tgt);
        }
        accessTokenManager.removeToken(token);
        return true;
    }

    @Override
    public String getLoginType() {
        return UserSysEnum.JCKJ.value;
    }

    /**
     * 校验验证码，不通过时抛出异常；uuid 与 code 都为空时不校验（密码方式登录不带验证码）
     */
    protected boolean validateCaptcha(String uuid, String code) {
        // The check is skipped only when both values are blank. A uuid without a code, or a code
        // without a uuid, still goes through validation.
        if (StrUtil.isBlank(uuid) && StrUtil.isBlank(code)) {
            return true;
        }
        String captcha = captchaService.queryCaptcha(uuid);
        if (!captchaService.validateCaptcha(code, captcha)) {
            // The exception is unchecked so the request login overload can catch it and return it
            // as an error Result.
            throw new RuntimeException("验证码已过期或有误，请重新试试!");
        }
        return true;
    }

    private Result<SsoUser> doLogin(String username, String password) {
        if (StrUtil.isBlank(username) || StrUtil.isBlank(password)) {
            return Result.createError("用户名和密码不能为空");
        }
        LambdaQueryWrapper<SysUser> wrapper = Wrappers.lambdaQuery();
        // The username matches either the name column or the account column. If several rows
        // match, only the first row the database returns is used.
        wrapper.eq(SysUser::getName, username).or().eq(SysUser::getAccout, username);
        List<SysUser> users = sysUserMapper.selectList(wrapper);
        if (users.isEmpty()) {
            return Result.createError("用户不存在或者密码不准确。");
        }
        SysUser user = users.get(0);
        // Only status 1 may log in. Null or any other value is rejected before the password is
        // checked.
        if (user.getStatus() == null || user.getStatus() != 1) {
            return Result.createError("用户已停用或者状态异常，请联系管理员！");
        }
        SysUserSecurity security = sysUserSecurityMapper.selectById(user.getId());
        // The password is checked before the lock flag, so the locked message is shown only to
        // someone who gives the right password.
        if (security == null || !matchPassword(password, security.getPassword())) {
            return Result.createError("用户密码不准确。");
        }
        if (security.getLock() != null && security.getLock() == 1) {
            return Result.createError("用户被锁定，请联系管理员!。");
        }
        // Regions are joined in query order. For example, codes 110000 and 120000 give
        // "110000,120000". Names are joined the same way so their positions line up, and a user
        // with no regions gets empty strings.
        List<SysRegion> regions = sysRegionMapper.queryUserRegions(user.getId());
        SsoUser ssoUser = new SsoUser();
        ssoUser.setId(user.getId());
        // Both id and userid carry the local user id.
        ssoUser.setUserid(user.getId());
        ssoUser.setUserName(user.getAname());
        ssoUser.setLoginName(user.getAccout());
        ssoUser.setRegionCode(regions.stream().map(SysRegion::getCode).collect(Collectors.joining(",")));
        ssoUser.setRegionName(regions.stream().map(SysRegion::getName).collect(Collectors.joining(",")));
        ssoUser.setUserCatalog(user.getCatalog());
        return Result.createSuccess(ssoUser);
    }

    /**
     * 存储的是MD5密码；传入的是按 password.encryptMethod 加密的密码，或已存储的MD5密码（第三方认证后以本地密码换取令牌）
     */
    private boolean matchPassword(String password, String stored) {
        if (stored == null) {
            return false;
        }
        // First accepts the stored MD5 value itself as the input, ignoring case, before any
        // hashing.
        if (stored.equalsIgnoreCase(password)) {
            return true;
        }
        try {
            // Otherwise the input goes through PasswordUtil.getMD5Password and is compared
            // ignoring case. Any runtime failure during that step counts as a mismatch instead of
            // an error.
            return stored.equalsIgnoreCase(passwordUtil.getMD5Password(password));
        } catch (RuntimeException e) {
            return false;
        }
    }
}
