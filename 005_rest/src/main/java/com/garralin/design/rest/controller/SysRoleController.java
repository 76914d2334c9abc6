/*
 * REST endpoints under /role that manage roles, their tree and list views, and their links to
 * permissions and users, each handing its request parameters straight to ISysRoleService or
 * ISysPermissionService. Every handler follows the same shape: build an empty ResponseDataBase,
 * call one service method, store any result under the "data" key, and return it. Any exception
 * from the service becomes a ResponseDataBase.error carrying only the exception message, so
 * callers read success or failure from the response body. The controller keeps no state of its own
 * beyond the two injected services.
 */
package com.garralin.design.rest.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.ISysPermissionService;
import com.garralin.design.biz.service.ISysRoleService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "角色管理")
@RestController
@RequestMapping("/role")
public class SysRoleController {

    /**
     * Backs every role operation except the permission lookup, including sorting, dragging and the
     * user lookup.
     */
    @Autowired
    private ISysRoleService sysRoleService;
    /**
     * Used only by /permissions to read the permissions linked to roles.
     */
    @Autowired
    private ISysPermissionService sysPermissionService;

    @ApiOperation("新增或修改")
    @OpLog(name = "新增或修改角色", opType = OpLog.OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(SysRole role) {
        // Starts empty; on success it is returned as is, so a plain success response means the
        // save went through.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysRoleService.saveOrUp(role);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("查询树结构")
    @RequestMapping(value = "/queryTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTree(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysRole> roleTree = sysRoleService.queryTree(filterParam);
            responseDataBase.put("data", roleTree);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("根据条件查询列表")
    @RequestMapping(value = "/queryList", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryList(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysRole> roleTree = sysRoleService.queryList(filterParam);
            responseDataBase.put("data", roleTree);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("根据条件查询列表")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                      @RequestParam(value = "page", required = true) Integer page,
                                      @RequestParam(value = "size", required = true) Integer size) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            IPage<SysRole> pages = sysRoleService.queryPage(filterParam, page, size);
            // The whole IPage object goes into "data", so the client receives the page records
            // together with the paging totals that IPage exposes.
            responseDataBase.put("data", pages);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("查询树结构")
    @RequestMapping(value = "/findOne", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id,
                                    @RequestParam(value = "filterParam", required = false) String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            SysRole role = sysRoleService.findOne(id, filterParam);
            responseDataBase.put("data", role);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }

        return responseDataBase;
    }

    @ApiOperation("删除")
    @OpLog(name = "删除角色", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysRoleService.batchDelete(id);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }

        return responseDataBase;
    }


    @ApiOperation("查看角色关联的权限信息")
    @RequestMapping(value = "/permissions", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPermissonMenus(@RequestParam(value = "id", required = true) String roleIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysPermission> permissions = sysPermissionService.queryRolePermissons(roleIds);
            responseDataBase.put("data", permissions);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("修改角色关联的权限信息")
    @OpLog(name = "修改角色关联的权限信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveRolePermissions", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveRelateMenu(@RequestParam(value = "id", required = true) String id,
                                           @RequestParam(value = "menuIds", required = true) String permissionIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysRoleService.saveRolePermissions(id, permissionIds);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("批量删除")
    @OpLog(name = "批量删除权限信息", opType = OpLog.OpType.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysRoleService.batchDelete(ids);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("查询角色关联的用户")
    @RequestMapping(value = "/users", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRelUsers(@RequestParam(value = "roleId", required = true) String roleId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysUser> users = sysRoleService.queryRelUsers(roleId);
            responseDataBase.put("data", users);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }


    @ApiOperation("排序置换")
    @RequestMapping(value = "/sort", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase sortUp(@RequestParam(value = "id", required = true) String id,
                                   @RequestParam(value = "pid", required = true) String pid,
                                   @RequestParam(value = "flag", required = true) Integer flag) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysRoleService.sortRoles(id, pid, flag);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("排序置换")
    @RequestMapping(value = "/drag", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase drag(@RequestParam(value = "id", required = true) String id,
                                 @RequestParam(value = "refId", required = true) String refId,
                                 @RequestParam(value = "type", required = true) String type) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            sysRoleService.dragRoleNode(id, refId, type);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }


}
