/*
 * Exposes endpoints under /application for maintaining applications and application groups, and
 * hands each operation to IApplicationSysService. Every handler follows the same shape: create an
 * empty ResponseDataBase, call the service, and put any query result under the "data" key. On any
 * exception it returns ResponseDataBase.error with the exception message instead of propagating
 * it. Create, update and delete handlers carry OpLog annotations naming the operation and its
 * type.
 */
package com.garralin.design.rest.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysApplication;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.service.IApplicationSysService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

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
     * Holds all application and group logic. This controller adds only request binding and error
     * wrapping.
     */
    @Autowired
    IApplicationSysService applicationSysService;

    @ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改一条应用", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUpApplication(SysApplication sysApplication, String groupId,
                                                @RequestParam(value = "file", required = false) MultipartFile file) {
        // The SysApplication is bound from request parameters and passed with its group id and an
        // optional uploaded file, which may be null. On success the empty response is returned
        // unchanged.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            applicationSysService.saveOrUp(sysApplication, groupId, file);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "删除")
    @OpLog(name = "删除应用", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteApplication(@RequestParam(value = "id", required = false) String id,
                                              @RequestParam(value = "ids", required = false) String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Accepts either a single id or a batch string. A non-blank ids wins, otherwise id is
            // used: id=a with ids="" passes "a". If both are absent, the null id goes on to the
            // service as is.
            String validIds = StrUtil.isBlank(ids) ? id : ids;
            applicationSysService.deleteApplications(validIds);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "查询")
    @RequestMapping(value = "/query", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryApplication(String params, Integer page,
                                             Integer size) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // page and size are boxed Integers and are null when omitted. They are passed to the
            // service unchanged, and the MyBatis-Plus page it returns is sent back under "data".
            IPage<SysApplication> applicationSysIPage = applicationSysService.queryApplication(params, page, size);
            responseDataBase.put("data", applicationSysIPage);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "新增或修改应用组")
    @OpLog(name = "新增或修改应用组", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveGroup", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveGroup(SysGroup group) {
        // The group is bound from request parameters, and this endpoint accepts GET as well as
        // POST.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            applicationSysService.saveGroup(group);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "查询应用组")
    @RequestMapping(value = "/appGroups", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAppGroups() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Returns the full group list with no paging parameters.
            List<SysGroup> groups = applicationSysService.queryAppGroups();
            responseDataBase.put("data", groups);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "删除应用组")
    @OpLog(name = "删除应用组", opType = OpLog.OpType.del)
    @RequestMapping(value = "/deleteGroup", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteGroup(String groupId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // groupId is not marked required, so an omitted value reaches the service as null. Any
            // service exception becomes an error response.
            applicationSysService.deleteGroup(groupId);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}
