/*
 * Spring REST controller mounted at /user that lets clients manage system users. It saves and
 * edits users, changes passwords, lists and pages users, looks up a user's roles, organizations
 * and regions, deletes users, imports users from Excel, exports them to Excel and returns the
 * current session's user. Each handler hands the work to the single injected ISysUserService.
 * Thirteen handlers wrap the result in a ResponseDataBase, putting any payload under "data" and
 * turning any exception into ResponseDataBase.error. getUserInfoByToken instead returns a
 * RestResult and lets its exception propagate, and the two export handlers write straight to the
 * servlet response.
 */
package com.garralin.design.rest.controller;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.domain.RestResult;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.base.support.poi.ExcelUtil;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.ISysUserService;
import com.garralin.design.biz.vo.SysUserVO;
import com.garralin.sso.client.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 系统信息-用户表 前端控制器
 * </p>
 */
@Api(tags = "用户管理")
@RestController
@RequestMapping(value = "/user")
public class SysUserController {

	/**
	 * The service is the controller's only collaborator and only field, so handlers share no other
	 * state between requests.
	 */
	@Autowired
    private ISysUserService sysUserService;
	
	@ApiOperation(value = "修改用户密码")
    @OpLog(name = "修改用户密码", opType = OpLog.OpType.update)
	@RequestMapping(value = { "/setPassword" }, method = { RequestMethod.POST }, produces = {
            MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase setPassword(@RequestParam(value = "userId", required = true) String userId,
			@RequestParam(value = "password", required = true) String password) {
		// A fresh, empty ResponseDataBase is the success reply; a handler replaces it only when
		// the service call throws.
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			this.sysUserService.changeUserPassword(userId, password);
		} catch (Exception e) {
			// The exception is caught and its message returned as an error body, so it never
			// leaves the handler; every other wrapped handler below follows this same pattern.
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}
	
	/**
	 * The user parameter has no annotation, so Spring binds it field by field from the request
	 * parameters; an absent id or field simply stays unset on the object passed to the service.
	 */
	@ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改用户", opType = OpLog.OpType.update)
	@RequestMapping(value = { "/save" }, method = { RequestMethod.POST }, produces = {
            MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase saveOrUp(SysUser user,
			@RequestParam(value = "deletePhoto", required = false) Integer deletePhoto,
			@RequestParam(value = "file", required = false) MultipartFile file) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			// Only the exact value 1 asks for the photo to be removed. For example, deletePhoto=1
			// gives true, while 0, 2 or an absent parameter (null) gives false. The null check
			// must come first, because comparing a null Integer with 1 would throw on unboxing.
			boolean isDeletePhoto = deletePhoto != null && deletePhoto == 1;
			this.sysUserService.saveOrUp(user,file,isDeletePhoto);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}
	
	@ApiOperation(value = "批量修改用户")
    @OpLog(name = "批量修改用户", opType = OpLog.OpType.update)
	@RequestMapping(value = { "/batchSave" }, method = { RequestMethod.POST }, produces = {
            MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase batchSave(String usersJson) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			// The raw string is parsed with fastjson as a JSON array of SysUser objects; malformed
			// JSON throws, and the catch reports that as an error response.
			List<SysUser> users = JSONArray.parseArray(usersJson, SysUser.class);
			this.sysUserService.batchSave(users);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}
	
	@ApiOperation(value = "根据条件查询列表")
	@RequestMapping(value = { "/queryList" }, method = { RequestMethod.GET }, produces = {
			MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase queryList(String filterParam) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			// filterParam is passed through unparsed; its format and meaning are decided entirely
			// inside the service.
			List<SysUser> users = this.sysUserService.queryList(filterParam);
			responseDataBase.put("data", users);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}

	@ApiOperation(value = "根据条件查询列表")
	@RequestMapping(value = { "/queryPage" }, method = { RequestMethod.GET }, produces = {
			MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
			@RequestParam(value = "page", required = true) Integer page,
			@RequestParam(value = "size", required = true) Integer size) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			// The whole MyBatis-Plus IPage goes under "data", so clients receive the page's
			// records together with its paging fields, not a bare list.
			IPage<SysUser> pages = this.sysUserService.queryPage(filterParam, page, size);
			responseDataBase.put("data", pages);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}
	
	@ApiOperation(value = "根据ID查询用户信息")
	@RequestMapping(value = { "/findOne" }, method = { RequestMethod.GET }, produces = {
			MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			// When no row matches, getById yields null, and the reply is still a success with a
			// null "data" entry rather than an error.
			SysUser user = this.sysUserService.getById(id);
			responseDataBase.put("data", user);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}
	
	@ApiOperation(value = "根据ID删除一条用户记录")
    @OpLog(name = "删除用户", opType = OpLog.OpType.del)
	@RequestMapping(value = { "/delete" }, method = { RequestMethod.POST }, produces = {
			MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase delete(String id) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			this.sysUserService.deleteOne(id);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}
	
	@ApiOperation(value = "批量删除用户")
    @OpLog(name = "批量删除用户", opType = OpLog.OpType.del)
	@RequestMapping(value = { "/batchDelete" }, method = { RequestMethod.POST }, produces = {
			MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			// All ids arrive in one string; how they are split and validated is left to the
			// service.
			this.sysUserService.batchDelete(ids);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}

	/**
	 * This and the next two lookups are read-only, yet they are mapped to POST; a client must send
	 * POST or the request will not reach them.
	 */
	@ApiOperation(value = "用户关联的角色")
	@RequestMapping(value = { "/roles" }, method = { RequestMethod.POST }, produces = {
			MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase queryRelRoles(@RequestParam(value = "id", required = true) String id) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			List<SysRole> roles = this.sysUserService.queryRelRoles(id);
			responseDataBase.put("data", roles);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}

	@ApiOperation(value = "用户关联组织机构")
	@RequestMapping(value = { "/orgs" }, method = { RequestMethod.POST }, produces = {
			MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase queryRelOrgs(@RequestParam(value = "id", required = true) String id) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			List<SysOrganization> orgs = this.sysUserService.queryRelOrgs(id);
			responseDataBase.put("data", orgs);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}

	@ApiOperation(value = "用户关联辖区")
	@RequestMapping(value = { "/regions" }, method = { RequestMethod.POST }, produces = {
			MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
	public ResponseDataBase queryRelRegions(@RequestParam(value = "id", required = true) String id) {
		ResponseDataBase responseDataBase = new ResponseDataBase();
		try {
			List<SysRegion> regions = this.sysUserService.queryRelRegions(id);
			responseDataBase.put("data", regions);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
		return responseDataBase;
	}
	
	@ApiOperation(value = "根据用户token，获取用户的详细信息")
    @GetMapping(value = "/getUserInfoByToken")
    public RestResult<SysUserVO> getUserInfoByToken(HttpServletRequest request) {
        // The user id comes from the session via SessionUtils rather than from a request
        // parameter, so this handler only answers for the caller's own account.
        String userId = SessionUtils.getUserId(request);
        if(StrUtil.isBlank(userId)) {
        	// A blank id (null, empty or whitespace) means there is no session user; this
        	// exception is not caught here, so it propagates out of the controller.
        	throw new RuntimeException("用户信息不存在！");
        }
        return RestResult.success(this.sysUserService.getUserInfoByUserId(userId));
    }
	
	@ApiOperation(value = "Excel 用户批量导入", notes = "需要上传用户信息模板的Excel数据")
    @OpLog(name = "用户批量导入", opType = OpLog.OpType.update)
    @ApiImplicitParams({
        // updateSupport is a primitive boolean without @RequestParam, so an absent parameter binds
        // as false.
        @ApiImplicitParam(name = "file", value = "Excel文件", dataType = "File"),
        @ApiImplicitParam(name = "updateSupport", value = "是否覆盖更新", dataType = "Boolean", defaultValue = "false")
    })
    @PostMapping(value = "/import")
    public ResponseDataBase importExcel(MultipartFile file, boolean updateSupport) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
        	// ExcelUtil turns the uploaded sheet into SysUser objects. The service then returns a
        	// message string that is sent back under "data", while a failure in either step
        	// becomes an error response.
        	List<SysUser> excelUserList = ExcelUtil.importExcel(file,0,1,SysUser.class);
        	String message = sysUserService.importUsers(excelUserList, updateSupport);
        	responseDataBase.put("data", message);
		} catch (Exception e) {
			return ResponseDataBase.error(e.getMessage());
		}
        return responseDataBase;
    }
    
    @ApiOperation(value = "Excel 用户批量导出")
    @OpLog(name = "Excel 用户批量导出", opType = OpLog.OpType.update)
    @GetMapping("/export")
    public void exportExcel(@RequestParam(value = "filterParam", required = false) String filterParam,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// The flag is false here, so the export contains the users selected by filterParam. The
    	// method declares throws Exception and has no catch, because the file is streamed into the
    	// response rather than wrapped in a JSON reply.
    	sysUserService.exportUsers(filterParam,false,response);
    }
    
    @ApiOperation(value = "Excel 导出用户Excel模板")
    @GetMapping("/exportTemplate")
    public void exportTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// This is the same export path with the flag set to true and no filter text, which is how
    	// the service is asked for the blank import template.
    	sysUserService.exportUsers("",true,response);
    }

    @ApiOperation("权限与权限组修改")
    @RequestMapping(value = "/upRoles", method = RequestMethod.POST, produces = {
            MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8" })
    public ResponseDataBase upRoles(SysUser user) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The user is bound from request fields as in saveOrUp; which fields updateRoles reads
            // to change the user's roles is decided by the service.
            sysUserService.updateRoles(user);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}
