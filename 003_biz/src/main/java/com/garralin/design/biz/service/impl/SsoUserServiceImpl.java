/*
 * Checks a user name and password against the user and security tables and, on success, returns an
 * SsoUser with the user's ids, names and joined region codes and names. Spring creates the bean,
 * named "userService", only when sso.setting.login-type is "0". Both login overloads share
 * doLogin, and the request argument is not used.
 */
package com.garralin.design.biz.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.entity.SysUserSecurity;
import com.garralin.design.biz.mapper.SysRegionMapper;
import com.garralin.design.biz.mapper.SysUserMapper;
import com.garralin.design.biz.mapper.SysUserSecurityMapper;
import com.garralin.design.biz.service.ISsoUserService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.session.SessionMappingStorage;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

@Service("userService")
@ConditionalOnProperty(name = "sso.setting.login-type", havingValue = "0")
public class SsoUserServiceImpl extends ServiceImpl<SysUserMapper, SysUser> implements ISsoUserService {

    @Resource
    SysUserMapper sysUserMapper;

    @Resource
    SysUserSecurityMapper sysUserSecurityMapper;

    @Autowired
    SysRegionMapper sysRegionMapper;

    @Resource
    private SessionMappingStorage sessionMappingStorage;

    @Override
    public Result<SsoUser> login(String username, String password, HttpServletRequest request) {
        return this.doLogin(username, password);
    }

    @Override
    public Result<SsoUser> login(String username, String password) {
        return this.doLogin(username, password);
    }

    /**
     * Every outcome is a Result: a user who is not found, not in status "1", has a wrong password
     * or is locked gets a distinct error message, and any exception becomes the error "用户不存在".
     */
    private Result<SsoUser> doLogin(String username, String password) {
        SsoUser ssoUser = new SsoUser();

        try {
            // Either the f_name or the f_accout column may match the given username; if more than
            // one row matches, selectOne throws and the catch returns the generic error.
            SysUser user = sysUserMapper.selectOne(new QueryWrapper<SysUser>().eq("f_name", username).or().eq("f_accout", username));
            if (user != null && user.getId() != null) {
                // A null status throws inside the try and also ends in the generic error result.
                if (!user.getStatus().toString().equals("1")) {
                    return Result.createError("用户已停用或者状态异常，请联系管理员！");
                }

                // The password is checked by looking up a security row whose f_id equals the user
                // id and whose f_password equals the given value exactly.
                SysUserSecurity sysUserSecurity = sysUserSecurityMapper.selectOne(new QueryWrapper<SysUserSecurity>().eq("f_id", user.getId()).eq("f_password", password));
                if (sysUserSecurity == null) {
                    return Result.createError("用户密码不准确。");
                }

                // A lock value of 1 blocks login; a null lock or any other value lets the user
                // through.
                if (sysUserSecurity.getLock() != null && sysUserSecurity.getLock() == 1) {
                    return Result.createError("用户被锁定，请联系管理员!。");
                }

                List<SysRegion> regions = sysRegionMapper.queryUserRegions(user.getId());
                // Region codes and names are joined with commas in the same order; for example,
                // codes "A1" and "B2" give "A1,B2", and a user with no regions gets "".
                String regionCode = regions.stream().map(i -> i.getCode()).collect(Collectors.joining(","));
                String regionName = regions.stream().map(i -> i.getName()).collect(Collectors.joining(","));
                ssoUser.setId(user.getId());
                ssoUser.setUserid(user.getId());
                ssoUser.setUserName(user.getAname());
                ssoUser.setLoginName(user.getAccout());
                ssoUser.setRegionCode(regionCode);
                ssoUser.setRegionName(regionName);
                return Result.createSuccess(ssoUser);
            } else {
                return Result.createError("用户不存在或者密码不准确。");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Result.createError("用户不存在");
        }
    }


}
