/*
 * Spring REST controller under "/permisson" that manages permission groups and permissions, and
 * links permissions to menus, systems and sub-functions. Every handler wraps one service call, or
 * a short chain of them, in the same shape: it creates an empty ResponseDataBase, puts any result
 * under the "data" key, and turns any exception into ResponseDataBase.error carrying only the
 * exception message. The handlers that save links receive ids as one comma-separated string and
 * split it into a list here before calling the service. The user sub-function lookup chains four
 * lookups: session user id, then roles, then permissions, then sub-functions for one menu.
 */
package com.garralin.design.rest.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysPermissionGroup;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.entity.SysSubFunctionGroup;
import com.garralin.design.biz.service.ISysPermissionGroupService;
import com.garralin.design.biz.service.ISysPermissionService;
import com.garralin.design.biz.service.ISysPermissionSubfunctionService;
import com.garralin.design.biz.service.ISysPermissionSystemService;
import com.garralin.design.biz.service.ISysUserService;
import com.garralin.sso.client.util.SessionUtils;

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
 * <p>
 * 权限 前端控制器
 * </p>
 *
 */
@Api(tags = "权限管理")
@RestController
@RequestMapping("/permisson")
public class SysPermissonController {

	/**
	 * Package-private, unlike the other fields; only queryUserMenuFunctions uses it, to find the
	 * roles of the user in the current session.
	 */
	@Autowired
	ISysUserService sysUserService;

	/**
	 * Handles permission save, paging, delete, lookup, menu links and role-to-permission queries.
	 */
	@Autowired
	private ISysPermissionService sysPermissionService;
	/**
	 * Serves the group endpoints: save, list, tree and the single and batch deletes.
	 */
	@Autowired
	private ISysPermissionGroupService sysPermissionGroupService;
	/**
	 * Saves and reads the links between a permission and systems.
	 */
	@Autowired
	private ISysPermissionSystemService sysPermissionSystemService;

	/**
	 * Saves and reads the links between a permission, a menu and its sub-functions.
	 */
	@Autowired
	private ISysPermissionSubfunctionService sysPermissionSubfunctionService;
	

    /**
     * 新增或修改权限组
     * @param group
     * @return
     */
	@ApiOperation(value="新增或修改权限组")
    @OpLog(name="新增或修改权限组",opType=OpLog.OpType.update)
    @RequestMapping(value = "/saveGroup", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase save(SysPermissionGroup group){
        // On success this object goes back with no "data" entry, so the client only learns whether
        // the save succeeded. The group has no @RequestBody, so Spring binds its fields from
        // request parameters, not from a JSON body.
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	sysPermissionGroupService.saveOrUpdate(group);
        } catch (Exception e) {
            // The exception stops here and is not logged in this class; the client gets only its
            // message, and the HTTP status stays whatever Spring uses for a normal return.
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}
	
    /**
     *新增修改 权限
     * @param permission
     * @return
     */
	@ApiOperation(value="新增或修改权限")
    @OpLog(name="新增或修改权限",opType=OpLog.OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase save(SysPermission permission){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// A non-blank id marks an edit. For example, with id "p1" whose stored row has
        	// createtime T, T is copied onto the incoming object so the submitted createtime,
        	// which may be empty, does not replace it. A blank id skips this block and the object
        	// is saved as submitted.
        	if(StrUtil.isNotBlank(permission.getId())) {
        		//如果是修改信息 则保留创建时间
        		SysPermission oldPerm = sysPermissionService.getById(permission.getId());
        		// If the id is given but no row exists, createtime stays as submitted and the
        		// object still goes to saveOrUp.
        		if(oldPerm!=null) {
        			permission.setCreatetime(oldPerm.getCreatetime()); 
        		}
        	}
        	
        	sysPermissionService.saveOrUp(permission);
            // The id is read from the same object after saveOrUp, so the response carries any id
            // that the save set on it.
            responseDataBase.put("data", permission.getId());
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}
	
	/**
     *列出所有权限组
     * @param filterParam
     * @return
     */
	@ApiOperation(value="列出所有权限组")
    @RequestMapping(value = "/listGroup", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase listGroup(@RequestParam(name = "filterParam", required = false) String filterParam){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// listGroup and queryTree call the same service method and differ only in the boolean
        	// flag, false here and true in queryTree. filterParam is optional and arrives as null
        	// when absent.
        	List<SysPermissionGroup> groups = sysPermissionGroupService.listByFilter(filterParam,false);
            responseDataBase.put("data", groups);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}
	
	/**
     *查询所有权限树
     * @param filterParam
     * @return
     */
	@ApiOperation(value="查询权限树")
    @RequestMapping(value = "/queryTree", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryTree(@RequestParam(name = "filterParam", required = false) String filterParam){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// Same call as listGroup but with the flag set to true; the result type is still a
        	// flat List of groups at this level.
        	List<SysPermissionGroup> groups = sysPermissionGroupService.listByFilter(filterParam,true);
            responseDataBase.put("data", groups);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}
	
	/**
     * 分页查询权限
     * @param filterParam
     * @param page
     * @param size
     * @return
     */
	@ApiOperation(value="查询权限")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryPage(@RequestParam(name = "filterParam", required = false) String filterParam,@RequestParam(name = "page", required = true) Integer page,@RequestParam(name = "size", required = true) Integer size){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// page and size are required, so Spring rejects a request missing either before this
        	// method runs. Both values pass to the service unchanged and unchecked.
        	IPage<SysPermission> permissions = sysPermissionService.queryByFilter(filterParam, page, size);
            responseDataBase.put("data", permissions);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}
	
    /**
     *删除权限组
     * @param id
     * @return
     */
	@ApiOperation(value="删除权限组")
    @OpLog(name="删除权限组",opType=OpLog.OpType.del)
    @RequestMapping(value = "/deleteGroup", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase deleteGroup(@RequestParam(name="id",required=true)String id){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// Removes one group by id. The batch endpoint uses a separate service method that
        	// takes the raw id string.
        	sysPermissionGroupService.removeById(id);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}
	
	/**
     *批量量删除权限组
     * @param ids
     * @return
     */
	@ApiOperation(value="批量删除权限组")
    @OpLog(name="批量删除权限组",opType=OpLog.OpType.del)
    @RequestMapping(value = "/batchDeleteGroup", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase batchDeleteGroup(@RequestParam(name="ids",required=true)String ids){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// The ids string passes through unsplit; the service parses it.
        	sysPermissionGroupService.batchDelete(ids);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}
	
	/**
     *删除权限
     * @param id
     * @return
     */
	@ApiOperation(value="删除权限")
    @OpLog(name="删除权限",opType=OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase delete(@RequestParam(value="id",required=true)String id){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// Deleting an id that does not exist still falls through to the success response
        	// unless the service throws. The permission's links go with it, as in batchDelete.
        	sysPermissionService.batchDelete(id);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}
	
	/**
     *批量量删除权限
     * @param ids
     * @return
     */
	@ApiOperation(value="批量删除权限")
    @OpLog(name="批量删除权限",opType=OpLog.OpType.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase batchDelete(@RequestParam(value="ids",required=true)String ids){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// Same service method as delete; the single-id endpoint sends one id through this
        	// path.
        	sysPermissionService.batchDelete(ids);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}

	/**
	 * 查看权限信息
	 * @param id
	 * @return
	 */
	@ApiOperation(value="查看权限信息")
    @RequestMapping(value = "/findOne", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase findOne(@RequestParam(value="id",required=true)String id){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// This read is mapped to POST, unlike the other lookups. When no row matches,
        	// getById's null result is still stored under "data".
        	SysPermission permission = sysPermissionService.getById(id);
            responseDataBase.put("data", permission);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}

	/**
	 * 查看权限关联的菜单信息
	 * @param id
	 * @param systemId
	 * @return
	 */
	@ApiOperation(value="查看权限关联的菜单信息")
    @RequestMapping(value = "/menus", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryPermissonMenus(@RequestParam(value="id",required=true)String id, @RequestParam(value="systemId",required=true)String systemId){
        // The menus returned depend on both the permission id and the system id, so one permission
        // can have a different menu set per system.
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	//查看已选择的
        	List<SysMenu> menus = sysPermissionService.queryRelateMenus(id, systemId);
        	
            responseDataBase.put("data", menus);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}


	/**
	 * 保存权限关联的菜单信息
	 * @param id
	 * @param systemId
	 * @param menuIds
	 * @return
	 */
	@ApiOperation(value="修改权限关联的菜单信息")
    @OpLog(name="修改权限关联的菜单信息",opType= OpLog.OpType.update)
    @RequestMapping(value = "/saveRelateMenu", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase saveRelateMenu(@RequestParam(value="id",required=true)String id,@RequestParam(value="systemId",required=true)String systemId,@RequestParam(value="menuIds",required=true)String menuIds){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	List<String> menuIdList = new ArrayList<String>();
        	// For example, "m1,m2" becomes [m1, m2]. A blank string leaves an empty list, and
        	// saveRelateMenus is still called with it. "m1,,m2" gives an empty middle element.
        	// Arrays.asList returns a fixed-size list, so the service cannot add to or remove from
        	// it.
        	if(StrUtil.isNotBlank(menuIds)) {
        		menuIdList = Arrays.asList(menuIds.split(","));
        	}

        	// All three values go to the service in one call; which menus are kept or replaced is
        	// decided there.
        	sysPermissionService.saveRelateMenus(id,systemId,menuIdList);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}
	

	/**
	 * 查询角色关联的权限
	 * @param roleIds
	 * @return
	 */
	@ApiOperation(value="查询角色关联权限信息")
    @RequestMapping(value = "/queryRolePermisson", method = {RequestMethod.GET,RequestMethod.POST},produces="application/json;charset=UTF-8")
    public ResponseDataBase queryRolePermisson(@RequestParam(value="roleIds",required=true)String roleIds){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// The roleIds string passes through as is. queryUserMenuFunctions calls the overload
        	// of this method that takes a List<String>.
        	List<SysPermission> permissions = sysPermissionService.queryRolePermissons(roleIds);
        	
            responseDataBase.put("data", permissions);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}


	/**
	 * 保存权限关联的系统
	 * @param id
	 * @param systemIds
	 * @return
	 */
	@ApiOperation(value="修改权限关联的系统信息")
    @OpLog(name="修改权限关联的系统信息",opType= OpLog.OpType.update)
    @RequestMapping(value = "/saveRelateSystem", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase saveRelateSystem(@RequestParam(value="id",required=true)String id,@RequestParam(value="systemIds",required=true)String systemIds){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	List<String> systemIdList = new ArrayList<String>();
        	// Same splitting as saveRelateMenu: "s1,s2" becomes [s1, s2], and a blank string gives
        	// an empty list that is still passed to batchSave.
        	if(StrUtil.isNotBlank(systemIds)) {
        		systemIdList = Arrays.asList(systemIds.split(","));
        	}
        	sysPermissionSystemService.batchSave(id,systemIdList);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}
	
	/**
	 * 查看权限关联的系统信息
	 * @param id
	 * @return
	 */
	@ApiOperation(value="查看权限关联的系统信息")
    @RequestMapping(value = "/systems", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryPermissonSystems(@RequestParam(value="id",required=true)String id){
        // Looks up systems by permission id only, with no menu or system filter.
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	//查看已选择的
        	List<SysNsSystem> systems = sysPermissionSystemService.queryByPermissionId(id);
        	
            responseDataBase.put("data", systems);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}

	
	/**
	 * 保存权限关联的菜单下子功能信息
	 * @param id
	 * @param menuId
	 * @param funIds
	 * @return
	 */
	@ApiOperation(value="修改菜单关联的子功能信息")
    @OpLog(name="修改菜单关联的子功能信息",opType= OpLog.OpType.update)
    @RequestMapping(value = "/saveRelateSubFunction", method = RequestMethod.POST,produces="application/json;charset=UTF-8")
    public ResponseDataBase saveRelateSubFunction(@RequestParam(value="id",required=true)String id,@RequestParam(value="menuId",required=true)String menuId, @RequestParam(value="funIds",required=true)String funIds){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	List<String> funIdList = new ArrayList<String>();
        	// Same splitting as the other link-saving handlers. The sub-function ids are scoped to
        	// both the permission id and the menu id passed beside them.
        	if(StrUtil.isNotBlank(funIds)) {
        		funIdList = Arrays.asList(funIds.split(","));
        	}
        	
        	sysPermissionSubfunctionService.batchSave(id, menuId, funIdList);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
	}

	/**
	 * 查看菜单关联的子功能信息
	 * @param id
	 * @param menuId
	 * @return
	 */
	@ApiOperation(value="查看菜单关联的子功能信息")
    @RequestMapping(value = "/subFunctions", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryPermissonSubFunctions(@RequestParam(value="id",required=true)String id, @RequestParam(value="menuId",required=true)String menuId){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// Returns sub-function groups, not single sub-functions, for this permission and menu.
        	List<SysSubFunctionGroup> groups = sysPermissionSubfunctionService.queryByPermissionId(id,menuId);
            responseDataBase.put("data", groups);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
    
    /**
	 * 查看用户菜单关联的子功能信息
	 * @param request-当前请求，用于获取用户id
	 * @param menuId-菜单id
	 * @return
	 */
	@ApiOperation(value="查看用户菜单关联的子功能信息")
    @RequestMapping(value = "/userMenuFunctions", method = RequestMethod.GET,produces="application/json;charset=UTF-8")
    public ResponseDataBase queryUserMenuFunctions(HttpServletRequest request,@RequestParam(value="menuId",required=true)String menuId){
        ResponseDataBase responseDataBase=new ResponseDataBase();
        try {
        	// The user id comes from the SSO session on the request, not from a parameter, so a
        	// client can only query its own user. Roles are mapped to ids, those ids select
        	// permissions, and the permission ids with menuId select the sub-functions.
        	String userId = SessionUtils.getUserId(request);
            //查看角色
            List<SysRole> roles = sysUserService.queryRelRoles(userId);
            //查看权限
            List<String> roleIds = roles.stream().map(i -> i.getId()).collect(Collectors.toList());
            // A user with no roles passes an empty list here, and what that returns is up to the
            // service.
            List<SysPermission> permissions = sysPermissionService.queryRolePermissons(roleIds);
            // Permission ids are gathered in the order the service returned them; duplicates are
            // not removed here.
            List<String> permissionIds = permissions.stream().map(i -> i.getId()).collect(Collectors.toList());
            //查看子功能
            List<SysSubFunction> functions = sysPermissionSubfunctionService.querySubFunctionByPermissionIdList(permissionIds,menuId);

            // Returns the flat sub-function list, while subFunctions returns them grouped.
            responseDataBase.put("data", functions);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}
