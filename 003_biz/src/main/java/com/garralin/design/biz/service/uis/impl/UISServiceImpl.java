/*
 * Answers user, organisation and role lookups behind a token-based interface by delegating to the
 * user, organisation, role, permission and OAuth2 services. getUserInfo resolves the token and,
 * without a userId, answers for the token's own user. modifyUserInfo changes a password only for
 * the signed-in user or a superAdmin or bizAdmin. When a delegated call declares checked
 * exceptions, the method rethrows them as RuntimeException with the same message. Filters go to
 * the services as strings of the form field_EQ_value, joined by ";" when combined.
 */
package com.garralin.design.biz.service.uis.impl;

import cn.hutool.core.util.StrUtil;

import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.dto.uis.SimpleUserDTO;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.dev.IOrganizationService;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.ISysPermissionService;
import com.garralin.design.biz.service.sys.ISysRoleService;
import com.garralin.design.biz.service.sys.ISysUserService;
import com.garralin.design.biz.service.uis.IUISService;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.HttpServletUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 仿UIS1.0用户信息查询
 */
@Service
public class UISServiceImpl implements IUISService {

    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private IOrganizationService organizationService;
    @Autowired
    private ISysRoleService sysRoleService;
    @Autowired
    private ISysPermissionService sysPermissionService;
    /**
     * Resolves a token to its access token and the current request to its SSO user.
     */
    @Autowired
    private IOauth2Service oauth2Service;

    /**
     * token 不能为空；userId 为空时查询 token 对应的用户
     */
    @Override
    public List<SimpleUserDTO> getUserInfo(Map<String, String> params) {
        String token = params.get("token");
        String userId = params.get("userId");
        if (StrUtil.isBlank(token)) {
            throw new RuntimeException("无效token或token已过期");
        }
        // The token is resolved even when userId is given, but its user is only used when userId
        // is blank.
        RpcAccessToken accessToken = oauth2Service.queryAccessToken(token);
        if (StrUtil.isBlank(userId)) {
            userId = accessToken.getUser().getId();
        }
        SysUser user = sysUserService.getById(userId);
        if (user == null) {
            throw new RuntimeException("此用户不存在,或当前登录token与用户信息不一致");
        }
        // The DTO combines the user with its organisations, roles and regions, each from its own
        // query; the result is always a one-element list.
        SimpleUserDTO simpleUser = new SimpleUserDTO().sysUser2simpleUser(user, sysUserService.queryRelOrgs(userId),
                sysUserService.queryRelRoles(userId), sysUserService.queryRelRegions(userId));
        return Collections.singletonList(simpleUser);
    }

    /**
     * 修改用户密码：id 与 password 不能为空
     */
    @Override
    public void modifyUserInfo(Map<String, String> params) {
        String userId = params.get("id");
        String password = params.get("password");
        // Both values are checked before any lookup, so a blank id never reaches the user service.
        if (StrUtil.isBlank(userId) || StrUtil.isBlank(password)) {
            throw new RuntimeException("用户id和密码参数不能为空");
        }
        if (sysUserService.getById(userId) == null) {
            throw new RuntimeException("此用户不存在!");
        }
        //只能修改本人的密码，管理员（用户类别 1、2）除外
        SsoUser current = oauth2Service.queryCurrentSsoUser(HttpServletUtil.getRequest());
        Integer catalog = current == null ? null : current.getUserCatalog();
        // Because && binds tighter than ||, this refuses when there is no current user, or when
        // the id differs from the caller's and the catalog is neither admin level; a null catalog
        // fails for anyone but the user themselves.
        if (current == null || !userId.equals(current.getId()) && (catalog == null
                || (catalog != RoleLevel.superAdmin.getValue() && catalog != RoleLevel.bizAdmin.getValue()))) {
            throw new RuntimeException("无权修改此用户的密码");
        }
        sysUserService.changeUserPassword(userId, password);
    }

    @Override
    public List<SimpleUserDTO> getUserList(String filterParam) {
        try {
            // A null filter becomes "" before it reaches the user service, and each user is
            // converted with the one-argument sysUser2simpleUser.
            return sysUserService.queryList(filterParam == null ? "" : filterParam).stream()
                    .map(f -> new SimpleUserDTO().sysUser2simpleUser(f)).collect(Collectors.toList());
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 机构树，pid 不为空时只查该上级下的机构
     */
    @Override
    public List<SysOrganization> getOrgTree(Map<String, String> params) {
        try {
            // pid "12" gives the filter "pid_EQ_12"; a blank or missing pid gives "".
            return organizationService.queryTree(pidFilter(params));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public List<SysOrganization> getOrgInfo(Map<String, String> params) {
        try {
            // Same pid filter as the tree, but the result is a flat list.
            return organizationService.queryList(pidFilter(params));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public List<SysRole> queryRoleTree(String filterParam) {
        try {
            return sysRoleService.queryTree(filterParam);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * roleIds 以逗号分隔
     */
    @Override
    public List<SysPermission> queryRolePermissions(Map<String, String> params) {
        // Passed on as given, so a missing key sends null.
        return sysPermissionService.queryRolePermissons(params.get("roleIds"));
    }

    /**
     * 只查询 type 为 1 的角色
     */
    @Override
    public List<SysRole> queryRoleList(String filterParam) {
        try {
            // A filter f becomes "f;type_EQ_1", and an empty or null filter gives ";type_EQ_1".
            return sysRoleService.queryList((StrUtil.isEmpty(filterParam) ? "" : filterParam) + ";type_EQ_1");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public List<SysUser> queryRoleUsers(String roleId) {
        return sysRoleService.queryRelUsers(roleId);
    }

    private String pidFilter(Map<String, String> params) {
        String pid = params.get("pid");
        return StrUtil.isNotBlank(pid) ? "pid_EQ_" + pid : "";
    }
}
