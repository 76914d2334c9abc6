/*
 * REST endpoints for application-build requests, all delegating to SysAppBuildService and
 * answering with a ResponseDataBase. Save, audit and delete are recorded through the OpLog
 * annotation. The paged query resolves the caller from the request's SSO access token and scopes
 * results by user id and user catalog. The audit endpoint passes on the current user's id as the
 * auditor.
 */
package com.garralin.design.api.controller;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.dto.SysAppBuildDTO;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.SysAppBuildService;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.CommonLoginUserUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 应用搭建 前端控制器
 * </p>
 *
 */
@Api(tags = "应用搭建接口")
@RestController
@RequestMapping("/appBuild")
public class AppBuildController {

    /**
     * Performs every persistence and business step; this controller only adapts request
     * parameters.
     */
    @Autowired
    private SysAppBuildService sysAppBuildService;

    /**
     * Resolves the calling user, either from an access token or directly from the request.
     */
    @Autowired
    private IOauth2Service auth2Service;

    /**
     * 新增或修改一条应用搭建
     * @param sysAppBuildDTO 应用搭建实体
     * @return ResponseDataBase
     */

    @ApiOperation("新增或修改")
    @OpLog(name = "新增或修改一条应用", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(SysAppBuildDTO sysAppBuildDTO){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Form fields bind into the DTO; the service decides between insert and update, and the
        // response carries no data on success.
        sysAppBuildService.saveOrUp(sysAppBuildDTO);
        return responseDataBase;
    }

    /**
     * 根据条件查询分页
     * @param filterParam 筛选条件 name
     * @param page 第几页
     * @param size 每页大小
     * @return ResponseDataBase
     */
    @ApiOperation("根据条件查询分页")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPage(HttpServletRequest request,
                                      @RequestParam(value = "filterParam",required = false) String filterParam,
                                      @RequestParam(value = "page",required = true) Integer page,
                                      @RequestParam(value = "size",required = true) Integer size) throws Exception{
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The token is read from the request and exchanged for its SSO user. If the token does not
        // resolve, getUser() or user.getId() would throw before any query runs.
        String accessToken = CommonLoginUserUtil.getToken(request);
        SsoUser user = auth2Service.queryAccessToken(accessToken).getUser();
        // page and size are required, so a request missing either is rejected by Spring before
        // this method runs. The user's catalog is passed alongside the id so the service can vary
        // what is visible.
        responseDataBase.put("data", sysAppBuildService.queryPage(filterParam, page, size, user.getId(), user.getUserCatalog()));
        return responseDataBase;
    }


    /**
     * 审核申请
     * @param request
     * @param id
     * @param passed
     * @param auditOpinion 审核意见
     * @return
     */
    @ApiOperation("审核申请")
    @OpLog(name = "审核申请", opType = OpLog.OpType.update)
    @RequestMapping(value = "/audit", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase audit(HttpServletRequest request,
                                       @RequestParam String id,
                                       @RequestParam Boolean passed,
                                       String auditOpinion){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The auditor is taken from the request, not from a parameter, so the client cannot choose
        // who is recorded as auditor.
        String userId = auth2Service.queryCurrentUserId(request);
        sysAppBuildService.audit(id, userId, passed, auditOpinion);
        return responseDataBase;
    }

    /**
     * 删除申请
     * @param request
     * @param id
     * @return
     */
    @ApiOperation("删除申请")
    @OpLog(name = "删除申请", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delApply", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delApply(HttpServletRequest request,
                                  @RequestParam String id){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Deletes by primary key only; the request is not consulted, and no ownership check is
        // made here.
        sysAppBuildService.removeById(id);
        return responseDataBase;
    }


}
