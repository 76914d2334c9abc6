/*
 * REST endpoints for managing applications and application groups. Each method delegates to
 * IApplicationSysService and wraps any result under the "data" key of a ResponseDataBase. Writes
 * (save, delete, group save/delete) are recorded through OpLog. The list query chooses among three
 * service queries depending on whether a role id or permission id is supplied.
 */
package com.garralin.design.api.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.IApplicationSysService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "应用管理")
@RestController
@RequestMapping("/application")
public class ApplicationSysController {

    /**
     * Holds all application and group logic; the endpoints here only choose which service method
     * to call.
     */
    @Autowired
    IApplicationSysService applicationSysService;

    @Autowired
    IOauth2Service auth2Service;

    /**
     * 新增或修改一条应用
     *
     * @param sysApplication
     * @return
     */
    @ApiOperation("新增或修改")
    @OpLog(name = "新增或修改一条应用", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUpApplication(
            SysApplication sysApplication,
            String groupId,
            @RequestParam(value = "file", required = false) MultipartFile file
    ) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The optional file is passed through as the multipart "file" part and may be null.
        // groupId is bound separately from the entity so the service can link the application to a
        // group.
        applicationSysService.saveOrUp(sysApplication, groupId, file);
        return responseDataBase;
    }

    /**
     * 根据id删除应用
     *
     * @param id
     * @return
     */
    @ApiOperation("删除")
    @OpLog(name = "删除应用", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteApplication(
            @RequestParam(value = "id", required = false) String id,
            @RequestParam(value = "ids", required = false) String ids
    ) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // ids wins whenever it is not blank. For example, id="a" with ids="b,c" deletes "b,c",
        // while a blank ids falls back to id, which may itself be null if neither was sent.
        String validIds = StrUtil.isBlank(ids) ? id : ids;
        applicationSysService.deleteApplications(validIds);
        return responseDataBase;
    }

    /**
     * 根据筛选条件分页
     *
     * @param params
     * @return
     */
    @ApiOperation("查询")
    @RequestMapping(value = "/query", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryApplication(
            String params,
            Integer page,
            Integer size
    ) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // page and size are not required here, so they reach the service as null when omitted.
        IPage<SysApplication> applicationSysIPage = applicationSysService.queryApplication(params, page, size);
        responseDataBase.put("data", applicationSysIPage);
        return responseDataBase;
    }

    /**
     * 根据筛选条件查询list
     *
     * @param filterParam
     * @return
     */
    @ApiOperation("查询应用列表")
    @RequestMapping(value = "/queryList", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryList(String filterParam,
                                      @RequestParam(value = "roleId", required = false, defaultValue = "") String roleId,
                                      @RequestParam(value = "permissonId", required = false, defaultValue = "") String permissonId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysApplication> sysApplications = null;
        // Both ids default to "", so they are never null. The unfiltered list is used only when
        // both are blank.
        if (StrUtil.isBlank(roleId) && StrUtil.isBlank(permissonId)) {
            sysApplications = applicationSysService.queryList(filterParam);
        }
        if (StrUtil.isNotBlank(roleId)) {
            sysApplications = applicationSysService.queryListNoRelateRole(filterParam, roleId);
        }

        // This check runs after the role check and reassigns the result. When both ids are given,
        // the permission-based list replaces the role-based one.
        if (StrUtil.isNotBlank(permissonId)) {
            sysApplications = applicationSysService.queryListNoRelatePermisson(filterParam, permissonId);
        }
        // If neither branch is taken, this cannot stay null, because the first condition covers
        // that case.
        responseDataBase.put("data", sysApplications);
        return responseDataBase;
    }

    /**
     * 根据筛选条件(和类型)查询 该id没有的应用列表
     *
     * @param filterParam
     * @param roleId
     * @return
     */
    @ApiOperation("查询没有和指定角色关联的应用列表")
    @RequestMapping(value = "/queryListNoRelateRole", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryListNoRelateRole(String filterParam, String roleId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Same query as queryList with only a role id, exposed on its own path.
        List<SysApplication> sysApplications = applicationSysService.queryListNoRelateRole(filterParam, roleId);
        responseDataBase.put("data", sysApplications);
        return responseDataBase;
    }

    /**
     * 根据筛选条件 查询 该id没有的应用列表
     *
     * @param filterParam
     * @param permissonId
     * @return
     */
    @ApiOperation("查询没有和指定权限关联的应用列表")
    @RequestMapping(value = "/queryListNoRelatePermisson", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryListNoRelatePermisson(String filterParam, String permissonId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Same query as queryList with only a permission id, exposed on its own path.
        List<SysApplication> sysApplications = applicationSysService.queryListNoRelatePermisson(filterParam, permissonId);
        responseDataBase.put("data", sysApplications);
        return responseDataBase;
    }

    /**
     * 新增或修改应用组
     *
     * @param group
     * @return
     */
    @ApiOperation("新增或修改应用组")
    @OpLog(name = "新增或修改应用组", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveGroup", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveGroup(SysGroup group) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The service decides between insert and update for the bound group.
        applicationSysService.saveGroup(group);
        return responseDataBase;
    }


    /**
     * 查询应用组
     *
     * @param request
     * @return
     */
    @ApiOperation("查询应用组")
    @RequestMapping(value = "/appGroups", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAppGroups(HttpServletRequest request) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // appGroups and appGroupsOnlyAdmin share the same shape and differ only in which service
        // query fills "data".
        List<SysGroup> groups = applicationSysService.queryAppGroups();
        responseDataBase.put("data", groups);
        return responseDataBase;
    }

    /**
     * 查询应用组
     *
     * @param request
     * @return
     */
    @ApiOperation("查询应用组")
    @RequestMapping(value = "/appGroupsOnlyAdmin", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase appGroupsOnlyAdmin(HttpServletRequest request) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysGroup> groups = applicationSysService.queryAppGroupsOnlyAdmin();
        responseDataBase.put("data", groups);
        return responseDataBase;
    }

    /**
     * 删除应用组
     *
     * @param groupId
     * @return
     */
    @ApiOperation("删除应用组")
    @OpLog(name = "删除应用组", opType = OpLog.OpType.del)
    @RequestMapping(value = "/deleteGroup", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteGroup(String groupId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // groupId is optional in binding, so a request without it passes null to the service.
        applicationSysService.deleteGroup(groupId);
        return responseDataBase;
    }

    /**
     * 查询应用个数
     *
     * @return
     */
    @ApiOperation("查询应用个数")
    @RequestMapping(value = "/queryAppCount", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAppCount() throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The count is returned as a plain int under "data".
        int count = applicationSysService.queryAppCount();
        responseDataBase.put("data", count);
        return responseDataBase;
    }

}
