/*
 * Serves the HTTP endpoints under /permisson for permission groups, permissions, and the links
 * from permissions to menus, functions, systems, applications and sub-functions. Each handler
 * builds a fresh ResponseDataBase, hands its parameters to one injected service, and puts any
 * result under the "data" key. Relation endpoints split comma-separated id strings into lists
 * before the service call. The two user endpoints at the end chain calls: OAuth2 user id, then the
 * user's roles, then those roles' permissions. From there one narrows to sub-functions of a menu
 * and the other to applications with their functions.
 */
package com.garralin.design.api.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysPermissionGroup;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.entity.SysSubFunctionGroup;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.ISysPermissionApplicationService;
import com.garralin.design.biz.service.sys.ISysPermissionGroupService;
import com.garralin.design.biz.service.sys.ISysPermissionService;
import com.garralin.design.biz.service.sys.ISysPermissionSubfunctionService;
import com.garralin.design.biz.service.sys.ISysPermissionSystemService;
import com.garralin.design.biz.service.sys.ISysUserService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Title SysPermissonController
 * @Descripttion 权限管理
 */
@Api(tags = "权限管理")
@RestController
@RequestMapping("/permisson")
public class SysPermissonController {

    /**
     * Role lookup service, used only by the two user endpoints to turn the current user id into
     * that user's roles.
     */
    @Autowired
    ISysUserService sysUserService;

    /**
     * Handles permission records and their menu and function links. It also returns the
     * permissions held by a set of roles, which the user endpoints rely on.
     */
    @Autowired
    private ISysPermissionService sysPermissionService;

    /**
     * Permission group service, shared by the group save, list, tree and delete endpoints.
     */
    @Autowired
    private ISysPermissionGroupService sysPermissionGroupService;

    /**
     * Stores and reads the links between a permission and systems.
     */
    @Autowired
    private ISysPermissionSystemService sysPermissionSystemService;

    /**
     * Stores and reads the links between a permission and applications. userAppFunctions calls it
     * once per permission.
     */
    @Autowired
    private ISysPermissionApplicationService sysPermissionApplicationService;

    /**
     * Stores and reads sub-function links for a permission within one menu. It also resolves
     * sub-functions for a list of permission ids.
     */
    @Autowired
    private ISysPermissionSubfunctionService sysPermissionSubfunctionService;

    /**
     * Resolves the id of the user making the request from the HttpServletRequest.
     */
    @Autowired
    private IOauth2Service auth2Service;

    @ApiOperation("新增或修改权限组")
    // 在需要保存日志的地方，加此注解即可
    @OpLog(name = "新增或修改权限组", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveGroup", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase save(SysPermissionGroup group) {
        // The response carries no data; a caller that needs the saved group must query it again.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysPermissionGroupService.saveOrUpdate(group);
        return responseDataBase;
    }

    /**
     * Saves a permission bound from form fields and returns its id under "data". On update, the
     * creation time is carried over from the stored record, so a form that omits it does not
     * overwrite it.
     */
    @ApiOperation("新增或修改权限")
    // 在需要保存日志的地方，加此注解即可
    @OpLog(name = "新增或修改权限", opType = OpLog.OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase save(SysPermission permission) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // A null, empty or whitespace-only id skips the lookup, and the permission goes to
        // saveOrUp with whatever creation time was submitted.
        if (StrUtil.isNotBlank(permission.getId())) {
            SysPermission oldPerm = sysPermissionService.getById(permission.getId());
            // An id with no stored record also leaves the submitted creation time in place.
            if (oldPerm != null) {
                permission.setCreatetime(oldPerm.getCreatetime());
            }
        }
        sysPermissionService.saveOrUp(permission);
        // The id is read after saveOrUp, so any id set on the object during saving is the one
        // returned.
        responseDataBase.put("data", permission.getId());
        return responseDataBase;
    }

    @ApiOperation("列出所有权限组")
    @RequestMapping(value = "/listGroup", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listGroup(@RequestParam(name = "filterParam", required = false) String filterParam)
            throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Same service call as queryTree except for the false flag; filterParam may be null
        // because it is optional.
        List<SysPermissionGroup> groups = sysPermissionGroupService.listByFilter(filterParam, false);
        responseDataBase.put("data", groups);
        return responseDataBase;
    }

    @ApiOperation("查询权限树")
    @RequestMapping(value = "/queryTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTree(@RequestParam(name = "filterParam", required = false) String filterParam)
            throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Same as listGroup but with the flag set to true, giving the tree view of the groups.
        List<SysPermissionGroup> groups = sysPermissionGroupService.listByFilter(filterParam, true);
        responseDataBase.put("data", groups);
        return responseDataBase;
    }

    @ApiOperation("查询权限")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPage(@RequestParam(name = "filterParam", required = false) String filterParam,
                                      @RequestParam(name = "page", required = true) Integer page,
                                      @RequestParam(name = "size", required = true) Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // page and size are required, so a request missing either is rejected before this line.
        // The whole IPage object is returned as "data".
        IPage<SysPermission> permissions = sysPermissionService.queryByFilter(filterParam, page, size);
        responseDataBase.put("data", permissions);
        return responseDataBase;
    }

    @ApiOperation("删除权限组")
    @OpLog(name = "删除权限组", opType = OpLog.OpType.del)
    @RequestMapping(value = "/deleteGroup", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteGroup(@RequestParam(name = "id", required = true) String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysPermissionGroupService.removeById(id);
        return responseDataBase;
    }

    @ApiOperation("批量删除权限组")
    @OpLog(name = "批量删除权限组", opType = OpLog.OpType.del)
    @RequestMapping(value = "/batchDeleteGroup", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase batchDeleteGroup(@RequestParam(name = "ids", required = true) String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The raw ids string goes to the service unsplit, unlike the relation endpoints below,
        // which split here.
        sysPermissionGroupService.batchDelete(ids);
        return responseDataBase;
    }

    @ApiOperation("删除权限")
    @OpLog(name = "删除权限", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(@RequestParam(value = "id", required = true) String id) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        sysPermissionService.delete(id);
        return responseDataBase;
    }

    @ApiOperation("批量删除权限")
    @OpLog(name = "批量删除权限", opType = OpLog.OpType.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // As with batchDeleteGroup, parsing of the comma-separated ids is left to the service.
        sysPermissionService.batchDelete(ids);
        return responseDataBase;
    }

    @ApiOperation("查看权限信息")
    @RequestMapping(value = "/findOne", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Mapped to POST although it only reads. A missing id yields whatever getById returns,
        // placed under "data" unchanged.
        SysPermission permission = sysPermissionService.getById(id);
        responseDataBase.put("data", permission);
        return responseDataBase;
    }

    @ApiOperation("查看权限关联的菜单信息")
    @RequestMapping(value = "/menus", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPermissonMenus(@RequestParam(value = "id", required = true) String id,
                                                @RequestParam(value = "systemId", required = true) String systemId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Both the permission id and the system id are required; the menus are scoped to that
        // pair.
        List<SysMenu> menus = sysPermissionService.queryRelateMenus(id, systemId);
        responseDataBase.put("data", menus);
        return responseDataBase;
    }

    @ApiOperation("修改权限关联的菜单信息")
    // 在需要保存日志的地方，加此注解即可
    @OpLog(name = "修改权限关联的菜单信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveRelateMenu", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveRelateMenu(@RequestParam(value = "id", required = true) String id,
                                           @RequestParam(value = "systemId", required = true) String systemId,
                                           @RequestParam(value = "menuIds", required = true) String menuIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The list starts empty, so a blank menuIds reaches the service as an empty list rather
        // than a list holding one empty string.
        List<String> menuIdList = new ArrayList<>();
        // Example: "m1,m2" becomes ["m1","m2"], while "" stays an empty list. Without this check,
        // "".split(",") would give [""]. Arrays.asList returns a fixed-size list, so the service
        // must not add to or remove from it.
        if (StrUtil.isNotBlank(menuIds)) {
            menuIdList = Arrays.asList(menuIds.split(","));
        }

        // The permission, system and menu id list are passed together; the handler returns no
        // data.
        sysPermissionService.saveRelateMenus(id, systemId, menuIdList);
        return responseDataBase;
    }

    @ApiOperation("修改权限关联的功能信息")
    // 在需要保存日志的地方，加此注解即可
    @OpLog(name = "修改权限关联的功能信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveRelateFunction", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveRelateFunction(@RequestParam(value = "id", required = true) String id,
                                               @RequestParam(value = "applicationId", required = true) String applicationId,
                                               @RequestParam(value = "functionIds", required = true) String functionIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Same blank handling as saveRelateMenu: a blank functionIds becomes an empty list, never
        // [""].
        List<String> functionIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(functionIds)) {
            functionIdList = Arrays.asList(functionIds.split(","));
        }

        // Functions are scoped to one application for this permission, mirroring the menu and
        // system pairing above.
        sysPermissionService.saveRelateFunctions(id, applicationId, functionIdList);
        return responseDataBase;
    }

    @ApiOperation("查看权限关联的功能信息")
    @RequestMapping(value = "/functions", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPermissonFunctions(@RequestParam(value = "id", required = true) String id,
                                                    @RequestParam(value = "applicationId", required = true) String applicationId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Returns the functions linked to this permission within the given application.
        // userAppFunctions reuses the same call for every application it keeps.
        List<SysFunction> functions = sysPermissionService.queryRelateFunctions(id, applicationId);
        responseDataBase.put("data", functions);
        return responseDataBase;
    }

    @ApiOperation("查询角色关联权限信息")
    @RequestMapping(value = "/queryRolePermisson", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRolePermisson(@RequestParam(value = "roleIds", required = true) String roleIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Here roleIds is passed as the raw string. The user endpoints call the same service
        // method with a List of role ids instead.
        List<SysPermission> permissions = sysPermissionService.queryRolePermissons(roleIds);
        responseDataBase.put("data", permissions);
        return responseDataBase;
    }

    @ApiOperation("修改权限关联的系统信息")
    // 在需要保存日志的地方，加此注解即可
    @OpLog(name = "修改权限关联的系统信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveRelateSystem", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveRelateSystem(@RequestParam(value = "id", required = true) String id,
                                             @RequestParam(value = "systemIds", required = true) String systemIds,
                                             @RequestParam(value = "isClear", required = false, defaultValue = "true") Boolean isClear) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // A blank systemIds reaches batchSave as an empty list.
        List<String> systemIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(systemIds)) {
            systemIdList = Arrays.asList(systemIds.split(","));
        }

        // isClear defaults to true when the parameter is omitted and is passed through unchanged
        // for batchSave to act on.
        sysPermissionSystemService.batchSave(id, systemIdList, isClear);
        return responseDataBase;
    }

    @ApiOperation("删除权限关联的系统信息")
    @OpLog(name = "删除权限关联的系统信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/delRelateSystem", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delRelateSystem(@RequestParam(value = "id", required = true) String id,
                                            @RequestParam(value = "systemIds", required = true) String systemIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // A blank systemIds becomes an empty list, passed to batchDelete together with the
        // permission id.
        List<String> systemIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(systemIds)) {
            systemIdList = Arrays.asList(systemIds.split(","));
        }

        sysPermissionSystemService.batchDelete(id, systemIdList);
        return responseDataBase;
    }

    @ApiOperation("查看权限关联的系统信息")
    @RequestMapping(value = "/systems", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPermissonSystems(@RequestParam(value = "id", required = true) String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Looks up the systems linked to the permission id alone; no system or application filter
        // applies here.
        List<SysNsSystem> systems = sysPermissionSystemService.queryByPermissionId(id);
        responseDataBase.put("data", systems);
        return responseDataBase;
    }

    @ApiOperation("查看权限关联的应用信息")
    @RequestMapping(value = "/applications", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPermissonApplications(@RequestParam(value = "id", required = true) String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Same lookup that userAppFunctions repeats for each of the user's permissions.
        List<SysApplication> applications = sysPermissionApplicationService.queryByPermissionId(id);
        responseDataBase.put("data", applications);
        return responseDataBase;
    }

    @ApiOperation("修改权限关联的应用信息")
    // 在需要保存日志的地方，加此注解即可
    @OpLog(name = "修改权限关联的应用信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveRelateApplication", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveRelateApplication(@RequestParam(value = "id", required = true) String id,
                                                  @RequestParam(value = "applicationIds", required = true) String applicationIds,
                                                  @RequestParam(value = "isClear", required = false, defaultValue = "true") Boolean isClear) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // A blank applicationIds becomes an empty list. isClear again defaults to true.
        List<String> applicationIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(applicationIds)) {
            applicationIdList = Arrays.asList(applicationIds.split(","));
        }

        sysPermissionApplicationService.batchSave(id, applicationIdList, isClear);
        return responseDataBase;
    }

    @ApiOperation("删除权限关联的应用信息")
    // 在需要保存日志的地方，加此注解即可
    @OpLog(name = "删除权限关联的应用信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/delRelateApplication", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delRelateApplication(@RequestParam(value = "id", required = true) String id,
                                                 @RequestParam(value = "appIds", required = true) String appIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The request parameter here is named appIds, not applicationIds as in
        // saveRelateApplication.
        List<String> appIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(appIds)) {
            appIdList = Arrays.asList(appIds.split(","));
        }

        sysPermissionApplicationService.batchDelete(id, appIdList);
        return responseDataBase;
    }

    @ApiOperation("修改菜单关联的子功能信息")
    // 在需要保存日志的地方，加此注解即可
    @OpLog(name = "修改菜单关联的子功能信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveRelateSubFunction", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveRelateSubFunction(@RequestParam(value = "id", required = true) String id,
                                                  @RequestParam(value = "menuId", required = true) String menuId,
                                                  @RequestParam(value = "funIds", required = true) String funIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // A blank funIds becomes an empty list. The links are scoped by both the permission id and
        // menuId.
        List<String> funIdList = new ArrayList<>();
        if (StrUtil.isNotBlank(funIds)) {
            funIdList = Arrays.asList(funIds.split(","));
        }

        sysPermissionSubfunctionService.batchSave(id, menuId, funIdList);
        return responseDataBase;
    }

    @ApiOperation("查看菜单关联的子功能信息")
    @RequestMapping(value = "/subFunctions", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPermissonSubFunctions(@RequestParam(value = "id", required = true) String id,
                                                       @RequestParam(value = "menuId", required = true) String menuId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Results come back grouped as SysSubFunctionGroup rather than as a flat list.
        List<SysSubFunctionGroup> groups = sysPermissionSubfunctionService.queryByPermissionId(id, menuId);
        responseDataBase.put("data", groups);
        return responseDataBase;
    }

    /**
     * Returns the sub-functions of one menu that the current user reaches through any role's
     * permissions. The chain runs user id, then roles, then permissions, then sub-functions.
     */
    @ApiOperation("查看用户菜单关联的子功能信息")
    @RequestMapping(value = "/userMenuFunctions", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryUserMenuFunctions(HttpServletRequest request,
                                                   @RequestParam(value = "menuId", required = true) String menuId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Starts empty, so a user with no roles gets an empty "data" list.
        List<SysSubFunction> functions = new ArrayList<>();
        String userId = auth2Service.queryCurrentUserId(request);
        List<SysRole> roles = sysUserService.queryRelRoles(userId);
        // No roles means no permission or sub-function queries at all.
        if (roles.size() > 0) {
            List<String> roleIds = roles.stream().map(i -> i.getId()).collect(Collectors.toList());
            List<SysPermission> permissions = sysPermissionService.queryRolePermissons(roleIds);
            // Permission ids are collected from all roles together, so the sub-function query runs
            // once for the whole list instead of once per permission.
            List<String> permissionIds = permissions.stream().map(i -> i.getId()).collect(Collectors.toList());
            functions = sysPermissionSubfunctionService.querySubFunctionByPermissionIdList(permissionIds, menuId);
        }
        responseDataBase.put("data", functions);
        return responseDataBase;
    }

    @ApiOperation("查询用户功能权限")
    @RequestMapping(value = "/userAppFunctions", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase userAppFunctions(HttpServletRequest request, String appId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<JSONObject> appFunctions = new ArrayList<>();
        String userId = auth2Service.queryCurrentUserId(request);
        List<SysRole> roles = sysUserService.queryRelRoles(userId);
        // A user with no roles gets an empty list, and no permission queries run.
        if (roles.size() > 0) {
            List<String> roleIds = roles.stream()
                    .map(SysRole::getId).collect(Collectors.toList());
            List<SysPermission> permissions = sysPermissionService.queryRolePermissons(roleIds);
            // Each permission triggers one application lookup, plus one function lookup per
            // application kept.
            for (SysPermission permission : permissions) {
                List<SysApplication> applications = sysPermissionApplicationService.queryByPermissionId(permission.getId());
                // Example: a permission linked to applications a and b, with appId=b, keeps only
                // b.
                if (StrUtil.isNotBlank(appId)) {
                    applications = applications.stream()
                            .filter(f -> f.getId().equals(appId))
                            .collect(Collectors.toList());
                }
                // A permission left with no applications, after filtering or because it had none,
                // is skipped. The output therefore lists only permissions that reach at least one
                // matching application.
                if (applications.size() == 0) {
                    continue;
                }
                List<JSONObject> applicationArr = applications.stream()
                        .map(application -> {
                            // Functions are fetched for this exact permission and application
                            // pair, the same call the /functions endpoint makes.
                            List<SysFunction> functions = sysPermissionService.queryRelateFunctions(permission.getId(), application.getId());
                            // Round-tripping through fastjson turns the entity into a JSONObject
                            // with its serialized fields. That object can then take the extra
                            // "functions" key, which the entity class does not have.
                            JSONObject applicationJO = JSON.parseObject(JSON.toJSONString(application));
                            applicationJO.put("functions", functions);
                            return applicationJO;
                        })
                        .collect(Collectors.toList());

                // The permission gets the same JSON conversion so its serialized fields can sit
                // next to the added "applications" array.
                JSONObject permissionJO = JSON.parseObject(JSON.toJSONString(permission));
                permissionJO.put("applications", applicationArr);
                appFunctions.add(permissionJO);
            }
        }
        // Permissions appear in the order the role query returned them. Applications keep the
        // order of each permission's lookup.
        responseDataBase.put("data", appFunctions);
        return responseDataBase;
    }
}
