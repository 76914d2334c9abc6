/*
 * Serves REST endpoints under /rest that answer user, organization and role queries in a UIS-style
 * reply, where each handler reads request parameters, calls injected services and puts the result
 * under the "data" key of a ResponseDataBase. Only getUserInfo checks an SSO access token, sending
 * it to the server named by serverUrl before reading any data. Only modify reads the session user,
 * to decide who may change a password. The handlers other than these two catch any service
 * exception and return an error response carrying its message instead of letting it propagate.
 */
package com.garralin.design.rest.controller.uisapi;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.dto.ExternalParamDTO;
import com.garralin.design.biz.dto.uis.SimpleUserDTO;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.ExternalBaseService;
import com.garralin.design.biz.service.ISysOrganizationService;
import com.garralin.design.biz.service.ISysPermissionService;
import com.garralin.design.biz.service.ISysRoleService;
import com.garralin.design.biz.service.ISysUserService;
import com.garralin.sso.client.rpc.Result;
import com.garralin.sso.client.rpc.RpcAccessToken;
import com.garralin.sso.client.util.Oauth2Utils;
import com.garralin.sso.client.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.junit.platform.commons.util.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "仿UIS1.0用户信息查询接口")
@RestController
@RequestMapping("/rest")
public class CommonRestController {
    /**
     * Base URL of the SSO server; getUserInfo sends the caller's token there to validate it and to
     * learn which user owns it.
     */
    @Value("${sso.server.url}")
    private String serverUrl;

    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private ISysOrganizationService sysOrganizationService;
    @Autowired
    private ISysRoleService sysRoleService;
    @Autowired
    private ISysPermissionService sysPermissionService;
    @Resource
    private ExternalBaseService  externalBaseService;

    /**
     * 查询单个用户信息,token不能为空,userId为空时根据token查询
     */
    @ApiOperation(value = "用户查询")
    @RequestMapping(value = {"/user/getUserInfo","/user/getSimpleUserInfo"}, method = RequestMethod.POST,
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase getUserInfo(@RequestParam Map<String, String> map, HttpServletRequest request)
            throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SimpleUserDTO> simpleUsers = new ArrayList<>();
        SysUser sysUser = null;
        String token = map.get("token");
        String userId = map.get("userId");
        //检查参数,如果token为空,返回错误
        if (StringUtils.isBlank(token)) {
            // A missing or blank token is refused before any SSO call, with the same message used
            // for an expired token.
            return ResponseDataBase.error("无效token或token已过期");
        } else {
            // Asks the SSO server to resolve the token; a null result, a failed result or a result
            // without data each end the request with an error.
            Result<RpcAccessToken> userResult = Oauth2Utils.queryAccessToken(serverUrl, token);
            if (userResult == null || !userResult.isSuccess() || userResult.getData() == null) {
                // When the result itself is null the message suffix is empty, so the reply carries
                // only the prefix.
                return ResponseDataBase.error("查询用户失败:" + (userResult == null ? "" : userResult.getMessage()));
            }
            // Only a blank userId falls back to the id of the user who owns the token; a userId
            // that is passed in is kept as it is.
            if (StringUtils.isBlank(userId)) {
                userId = userResult.getData().getUser().getId();
            }
        }
        // The lookup criteria combine the optional username and telPhone parameters with the
        // resolved userId; how they are matched is decided inside queryUserInfo.
        ExternalParamDTO dto = new ExternalParamDTO();
        dto.setUsername(map.get("username"));
        dto.setTelPhone(map.get("telPhone"));
        dto.setUserId(userId);
        sysUser = externalBaseService.queryUserInfo(dto);
        if (ObjectUtil.isNull(sysUser)) return ResponseDataBase.error("此用户不存在,或当前登录token与用户信息不一致");
        // Roles, organizations and regions are fetched by the same userId used for the lookup,
        // then folded into one simplified user.
        List<SysRole> roles = sysUserService.queryRelRoles(userId);
        List<SysOrganization> orgs = sysUserService.queryRelOrgs(userId);
        List<SysRegion> regions = sysUserService.queryRelRegions(userId);
        //转简化用户类
        SimpleUserDTO simpleUser = new SimpleUserDTO().sysUser2simpleUser(sysUser, orgs, roles, regions);
        simpleUsers.add(simpleUser);
        //放置UIS接口结果集
        responseDataBase.put("data", simpleUsers);
        return responseDataBase;
    }

    @ApiOperation(value = "用户修改")
    @RequestMapping(value = "/user/modify", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase modify(@RequestParam Map<String, String> map, HttpServletRequest request) {
        // Both the target id and the new password are required; blank values are refused before
        // any database lookup.
        String userId = map.get("id");
        String userPwd = map.get("password");
        if (StringUtils.isBlank(userId) || StringUtils.isBlank(userPwd)) {
            return ResponseDataBase.error("用户id和密码参数不能为空");
        }
        if (sysUserService.getById(userId) == null) {
            return ResponseDataBase.error("此用户不存在!");
        }
        //只能修改本人的密码，管理员（用户类别 1、2）除外
        String currentUserId = SessionUtils.getUserId(request);
        // Changing another user's password needs a session user who exists and whose catalog
        // equals the superAdmin or bizAdmin level; a missing session id, an unknown session user
        // or a null catalog is refused.
        if (!userId.equals(currentUserId)) {
            SysUser current = currentUserId == null ? null : sysUserService.getById(currentUserId);
            if (current == null || current.getCatalog() == null || (current.getCatalog() != RoleLevel.superAdmin.getValue()
                    && current.getCatalog() != RoleLevel.bizAdmin.getValue())) {
                return ResponseDataBase.error("无权修改此用户的密码");
            }
        }
        // Reached only when users change their own password or when the caller is an admin; the
        // password is handed to the service as received.
        sysUserService.changeUserPassword(userId, userPwd);
        return ResponseDataBase.ok();
    }

    @ApiOperation(value = "获取用户列表")
    @RequestMapping(value = "/user/getUserList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getUserList(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysUser> userList = sysUserService.queryList(filterParam);
            List<SimpleUserDTO> simpleUserList = new ArrayList<>();
            for (SysUser sysUser : userList) {
                SimpleUserDTO simpleUserDTO = new SimpleUserDTO().sysUser2simpleUser(sysUser);
                simpleUserList.add(simpleUserDTO);
            }
            responseDataBase.put("data", simpleUserList);
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "查询机构目录树")
    @RequestMapping(value = "/org/getOrgTree", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getOrgTree(@RequestParam Map<String, String> paramMap) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        String pid = paramMap.get("pid");
        String myFilterParam = "";
        if (StringUtils.isNotBlank(pid)) {
            // A pid of 10 gives the filter pid_EQ_10; with no pid the filter stays an empty string
            // and queryTree receives that.
            myFilterParam += "pid_EQ_" + pid;
        }
        try {
            List<SysOrganization> organizationList = sysOrganizationService.queryTree(myFilterParam);
            responseDataBase.put("data", organizationList);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "查询机构信息")
    @RequestMapping(value = "/org/getOrgInfo", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getOrgInfo(@RequestParam Map<String, String> paramMap) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Builds the same pid filter as getOrgTree but asks the service for a flat list instead of
        // a tree.
        String pid = paramMap.get("pid");
        String myFilterParam = "";
        if (StringUtils.isNotBlank(pid)) {
            myFilterParam += "pid_EQ_" + pid;
        }
        try {
            List<SysOrganization> orgList = sysOrganizationService.queryList(myFilterParam);
            responseDataBase.put("data", orgList);
        } catch (Exception e) {
            // The error response replaces the one already built and leaves through the shared
            // return below.
            responseDataBase = ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "获取角色树列表")
    @RequestMapping(value = "/role/queryTree", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRoleTree(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysRole> roleTree = sysRoleService.queryTree(filterParam);
            responseDataBase.put("data", roleTree);
        } catch (Exception e) {
            responseDataBase = ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "获取用户权限")
    @RequestMapping(value = "/role/permissions", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRolePermissions(@RequestBody Map<String, String> paramMap) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysPermission> permissions = sysPermissionService.queryRolePermissons(paramMap.get("roleIds"));
            responseDataBase.put("data", permissions);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "获取角色列表")
    @RequestMapping(value = "/role/list", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRoleList(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            //只查询type为1的角色
            if (StrUtil.isEmpty(filterParam)) {
                filterParam = "";
            }
            // The type condition is always appended: a filter of name_EQ_x becomes
            // name_EQ_x;type_EQ_1, and an empty one becomes ;type_EQ_1.
            filterParam += ";type_EQ_1";
            List<SysRole> roles = sysRoleService.queryList(filterParam);
            responseDataBase.put("data", roles);
        } catch (Exception e) {
            responseDataBase = ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "获取角色关联用户")
    @RequestMapping(value = "/role/users", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRoleUsers(String roleId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Returns the full SysUser entities linked to the role, not the simplified DTO used by
            // the user endpoints.
            List<SysUser> users = sysRoleService.queryRelUsers(roleId);
            responseDataBase.put("data", users);
        } catch (Exception e) {
            responseDataBase = ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}
