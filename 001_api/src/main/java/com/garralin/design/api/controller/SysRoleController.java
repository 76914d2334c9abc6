/*
 * Exposes the role-management REST endpoints under /role. These cover role create, update and
 * delete, tree, list, page and count queries, permission links, lookup of linked users, and
 * reordering by sort or drag. They also link roles to apps and systems, and link roles to menus
 * and functions within an app. Each method builds a fresh ResponseDataBase, delegates to exactly
 * one of four injected services, and puts any result under the "data" key. The three link-saving
 * or link-removing endpoints first split comma-separated id strings into lists and skip the
 * service call entirely when every list is empty. Requests share no state beyond the injected
 * services.
 */
package com.garralin.design.api.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.dto.RoleAppsDTO;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.sys.ISysPermissionService;
import com.garralin.design.biz.service.sys.ISysRoleService;
import com.garralin.design.biz.service.sys.SysRoleApplicationService;
import com.garralin.design.biz.service.sys.SysRoleMenuService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "角色管理")
@RestController
@RequestMapping("/role")
public class SysRoleController {
    /**
     * Handles role records, ordering, permission saving and user lookup.
     */
    @Autowired
    private ISysRoleService sysRoleService;

    /**
     * Used only to read the permissions linked to roles.
     */
    @Autowired
    private ISysPermissionService sysPermissionService;

    /**
     * Package-private, unlike the two fields above; backs the app and system link endpoints.
     */
    @Autowired
    SysRoleApplicationService sysRoleApplicationService;

    /**
     * Package-private; backs the menu and function link endpoints.
     */
    @Autowired
    SysRoleMenuService sysRoleMenuService;

    @ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改角色", opType = OpLog.OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase saveOrUp(SysRole role) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRoleService.saveOrUp(role);
        return responseDataBase;
    }

    @ApiOperation(value = "查询树结构")
    @RequestMapping(value = "/queryTree", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryTree(String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysRole> roleTree = sysRoleService.queryTree(filterParam);
        responseDataBase.put("data", roleTree);
        return responseDataBase;
    }

    @ApiOperation(value = "根据条件查询列表")
    @RequestMapping(value = {"/queryList", "/list"}, method = {RequestMethod.GET, RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryList(String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysRole> roleTree = sysRoleService.queryList(filterParam);
        responseDataBase.put("data", roleTree);
        return responseDataBase;
    }

    @ApiOperation(value = "根据条件查询列表")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                      @RequestParam(value = "page", required = true) Integer page,
                                      @RequestParam(value = "size", required = true) Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysRole> pages = sysRoleService.queryPage(filterParam, page, size);
        responseDataBase.put("data", pages);
        return responseDataBase;
    }

    @ApiOperation(value = "查询树结构")
    @RequestMapping(value = "/findOne", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id,
                                @RequestParam(value = "filterParam", required = false) String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        SysRole role = sysRoleService.findOne(id, filterParam);
        responseDataBase.put("data", role);
        return responseDataBase;
    }

    @ApiOperation(value = "删除")
    @OpLog(name = "删除角色", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase delete(String id) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // A single id is sent through batchDelete, the same service call the /batchDelete endpoint
        // makes.
        sysRoleService.batchDelete(id);
        return responseDataBase;
    }

    @ApiOperation(value = "查看角色关联的权限信息")
    @RequestMapping(value = "/permissions", method = {RequestMethod.GET, RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryPermissonMenus(@RequestParam(value = "id", required = true) String roleIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysPermission> permissions = sysPermissionService.queryRolePermissons(roleIds);
        responseDataBase.put("data", permissions);
        return responseDataBase;
    }

    @ApiOperation(value = "修改角色关联的权限信息")
    @OpLog(name = "修改角色关联的权限信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveRolePermissions", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase saveRelateMenu(@RequestParam(value = "id", required = true) String id,
                                         @RequestParam(value = "menuIds", required = true) String permissionIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRoleService.saveRolePermissions(id, permissionIds);
        return responseDataBase;
    }

    @ApiOperation(value = "批量删除")
    @OpLog(name = "批量删除权限信息", opType = OpLog.OpType.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRoleService.batchDelete(ids);
        return responseDataBase;
    }

    @ApiOperation(value = "查询角色关联的用户")
    @RequestMapping(value = "/users", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryRelUsers(@RequestParam(value = "roleId", required = true) String roleId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysUser> users = sysRoleService.queryRelUsers(roleId);
        responseDataBase.put("data", users);
        return responseDataBase;
    }

    @ApiOperation(value = "排序置换")
    @RequestMapping(value = "/sort", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase sortUp(@RequestParam(value = "id", required = true) String id,
                           @RequestParam(value = "pid", required = true) String pid,
                           @RequestParam(value = "flag", required = true) Integer flag) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRoleService.sortRoles(id, pid, flag);
        return responseDataBase;
    }

    @ApiOperation(value = "排序置换")
    @RequestMapping(value = "/drag", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase drag(@RequestParam(value = "id", required = true) String id,
                         @RequestParam(value = "refId", required = true) String refId,
                         @RequestParam(value = "type", required = true) String type) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysRoleService.dragRoleNode(id, refId, type);
        return responseDataBase;
    }

    @ApiOperation(value = "根据条件查询个数")
    @RequestMapping(value = "/queryCount", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryCount(String filterParam) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The count is returned as a bare int under "data", not wrapped in a page or list.
        int count = sysRoleService.queryCount(filterParam);
        responseDataBase.put("data", count);
        return responseDataBase;
    }

    @ApiOperation(value = "修改关联的系统信息")
    @OpLog(name = "修改关联的系统信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveRelateSystemsAndApps", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase saveRelateSystemsAndApps(@RequestParam(value = "id", required = true) String id,
                                         @RequestParam(value = "appIds", required = false) String appIds,
                                        @RequestParam(value = "systemIds", required = false) String systemIds,
                                        @RequestParam(value = "isClear", required = false, defaultValue = "true") Boolean isClear) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<String> appIdList = new ArrayList<>();
        // split(",") drops trailing empty strings but keeps inner ones, so "a,b," gives [a, b]
        // while "a,,b" gives [a, "", b].
        if (StrUtil.isNotBlank(appIds)) {
            // Arrays.asList yields a fixed-size list backed by the split array, so the service
            // receives lists it cannot add to or remove from.
            appIdList = Arrays.asList(appIds.split(","));
        }

        List<String> systemIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(systemIds)) {
            systemIdList = Arrays.asList(systemIds.split(","));
        }

        // If both appIds and systemIds are blank, the service is not called at all, even with
        // isClear true, and the response carries no error. For example, appIds "x,y" with no
        // systemIds still calls the service with [x, y] and an empty system list.
        if (appIdList.size() > 0 || systemIdList.size() > 0) {
            sysRoleApplicationService.saveRoleAppsAndSysems(id, appIdList, systemIdList, isClear);
        }

        return responseDataBase;
    }


    @ApiOperation(value = "查询角色关联的应用和系统")
    @RequestMapping(value = "/relateApps", method = {RequestMethod.GET, RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase relateApps(@RequestParam(value = "id", required = true) String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        RoleAppsDTO roleAppsDTO = sysRoleApplicationService.queryRoleAppsAndSystems(id);
        responseDataBase.put("data", roleAppsDTO);
        return responseDataBase;
    }

    @ApiOperation(value = "删除关联的系统信息")
    @OpLog(name = "删除关联的系统信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/removeRelateSystemsAndApps", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase removeRelateSystemsAndApps(@RequestParam(value = "id", required = true) String id,
                                                     @RequestParam(value = "appIds", required = false) String appIds,
                                                     @RequestParam(value = "systemIds", required = false) String systemIds) {
        // Parses ids the same way as saveRelateSystemsAndApps, and has no isClear option.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<String> appIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(appIds)) {
            appIdList = Arrays.asList(appIds.split(","));
        }

        List<String> systemIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(systemIds)) {
            systemIdList = Arrays.asList(systemIds.split(","));
        }

        // Skipped entirely when both lists are empty, so a request naming no ids removes nothing
        // and still gets a normal response.
        if (appIdList.size() > 0 || systemIdList.size() > 0) {
            sysRoleApplicationService.removeRoleAppsAndSysems(id, appIdList, systemIdList);
        }

        return responseDataBase;
    }

    @ApiOperation(value = "查看权限关联的菜单信息")
    @RequestMapping(value = "/menus", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryRelateMenus(@RequestParam(value = "id", required = true) String id,
                                         @RequestParam(value = "appId", required = true) String appId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Both the role id and the app id are required; the service narrows the menus to that app.
        List<SysMenu> menus = sysRoleMenuService.queryRelateMenus(id, appId);
        responseDataBase.put("data", menus);
        return responseDataBase;
    }

    /**
     * The functions linked to the role within the given app are placed under data.
     */
    @ApiOperation(value = "查看权限关联的菜单信息")
    @RequestMapping(value = "/functions", method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryRelateFunction(@RequestParam(value = "id", required = true) String id,
                                             @RequestParam(value = "appId", required = true) String appId) {
        // Mirrors queryRelateMenus but reads functions instead of menus from the same service.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysFunction> functions = sysRoleMenuService.queryRelateFunctions(id, appId);
        responseDataBase.put("data", functions);
        return responseDataBase;
    }

    @ApiOperation(value = "保存关联的菜单信息")
    @OpLog(name = "保存关联的菜单信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveRoleMenus", method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase saveRoleMenus(@RequestParam(value = "id", required = true) String id,
                                        @RequestParam(value = "appId", required = true) String appId,
                                        @RequestParam(value = "appType", required = true) Integer appType,
                                        @RequestParam(value = "menuIds", required = false) String menuIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<String> menuIdList = new ArrayList<>();
        // A blank menuIds leaves menuIdList empty, which the check below relies on.
        if (StrUtil.isNotBlank(menuIds)) {
            menuIdList = Arrays.asList(menuIds.split(","));
        }

        // With no menu ids, saveRoleMenus is never called, so the role's existing menu links stay
        // unchanged; to change them, the caller must send at least one id.
        if (menuIdList.size() > 0) {
            sysRoleMenuService.saveRoleMenus(id, appId, appType, menuIdList);
        }

        return responseDataBase;
    }
}
