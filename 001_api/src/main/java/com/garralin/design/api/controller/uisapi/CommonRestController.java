/*
 * Serves user, organization and role lookups under /rest by passing request parameters to
 * IUISService and returning each result list under the "data" key of a ResponseDataBase. The
 * server-routes endpoint takes a different path through three services. It resolves the caller
 * from the request through IOauth2Service, then lists that user's systems through
 * INsSystemService, then fetches route keys for those systems through INsMenuService. Only
 * getUserList turns a service exception into an error response. In every other handler, exceptions
 * propagate out of the controller.
 */
package com.garralin.design.api.controller.uisapi;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.dto.uis.SimpleUserDTO;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.INsMenuService;
import com.garralin.design.biz.service.sys.INsSystemService;
import com.garralin.design.biz.service.uis.IUISService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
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
     * Backs the user, organization and role queries; the server-routes endpoint does not use it.
     */
    @Autowired
    private IUISService uisService;

    @Autowired
    private INsMenuService menuService;

    @Autowired
    private INsSystemService systemService;

    @Autowired
    IOauth2Service oauth2Service;

    /**
     * Both mapped paths reach this one handler, so the two URLs return the same SimpleUserDTO list
     * for the same parameters.
     */
    @ApiOperation("用户查询")
    @RequestMapping(value = {"/user/getUserInfo","/user/getSimpleUserInfo"}, method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getUserInfo(@RequestParam Map<String, String> map, HttpServletRequest request) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SimpleUserDTO> arrayList = uisService.getUserInfo(map);
        responseDataBase.put("data", arrayList);
        return responseDataBase;
    }

    /**
     * Every request parameter is forwarded as the change set, and success is reported as soon as
     * the service call returns without throwing.
     */
    @ApiOperation("用户修改")
    @RequestMapping(value = "/user/modify", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase modify(@RequestParam Map<String,String> map) {
        uisService.modifyUserInfo(map);
        return ResponseDataBase.ok();
    }

    @ApiOperation("获取用户列表")
    @RequestMapping(value = "/user/getUserList", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getUserList(String filterParam, String userSys) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SimpleUserDTO> simpleUserList = uisService.getUserList(filterParam);
            responseDataBase.put("data", simpleUserList);
            return responseDataBase;
        } catch (Exception ex) {
            return ResponseDataBase.error(ex.getMessage());
        }
    }

    @ApiOperation("查询机构目录树")
    @RequestMapping(value = "/org/getOrgTree", method =  RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getOrgTree(@RequestParam Map<String,String> paramMap) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysOrganization> organizationList = uisService.getOrgTree(paramMap);
        responseDataBase.put("data", organizationList);
        return responseDataBase;
    }

    @ApiOperation("查询机构信息")
    @RequestMapping(value = "/org/getOrgInfo", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getOrgInfo(@RequestParam Map<String,String> paramMap) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysOrganization> orgList = uisService.getOrgInfo(paramMap);
        responseDataBase.put("data", orgList);
        return responseDataBase;
    }

    /**
     * GET and POST are both accepted; filterParam is null when the request omits it.
     */
    @ApiOperation("获取角色树列表")
    @RequestMapping(value = "/role/queryTree", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRoleTree(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysRole> roleTree = uisService.queryRoleTree(filterParam);
        responseDataBase.put("data", roleTree);
        return responseDataBase;
    }

    @ApiOperation("获取用户权限")
    @RequestMapping(value = "/role/permissions", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRolePermissions(@RequestBody Map<String,String> paramMap) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysPermission> permissions = uisService.queryRolePermissions(paramMap);
        responseDataBase.put("data", permissions);
        return responseDataBase;
    }

    @ApiOperation("获取角色列表")
    @RequestMapping(value = "/role/list", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRoleList(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysRole> roles = uisService.queryRoleList(filterParam);
        responseDataBase.put("data", roles);
        return responseDataBase;
    }

    @ApiOperation("获取角色关联用户")
    @RequestMapping(value = "/role/users", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRoleUsers(String roleId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysUser> users = uisService.queryRoleUsers(roleId);
        responseDataBase.put("data", users);
        return responseDataBase;
    }

    @ApiOperation("获取用户拥有的功能路由列表")
    @RequestMapping(value = "/user/serverRoutes", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryServerRoutes(HttpServletRequest request) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The caller's identity comes from the token carried by the request, not from a request
        // parameter.
        String userId = oauth2Service.queryCurrentUserId(request);
        if (StrUtil.isBlank(userId)) {
            // A blank user ID throws instead of returning an error response, so the client's
            // outcome depends on how the framework handles uncaught exceptions.
            throw new RuntimeException("无效token");
        }
        List<SysNsSystem> nsSystems = systemService.querySystemListByUser(userId);
        // A user with no systems gets a plain ok response with no "data" key, rather than an empty
        // list.
        if (CollectionUtil.isEmpty(nsSystems)) {
            return ResponseDataBase.ok();
        }
        // The system keys are collected in list order and passed with the user ID, so routes are
        // limited to systems the user can reach.
        List<String> serverRouteKeys = menuService.querySystemServerRouteKeys(userId,
                nsSystems.stream().map(f -> f.getKey()).collect(Collectors.toList()));
        responseDataBase.put("data", serverRouteKeys);
        return responseDataBase;
    }

}
