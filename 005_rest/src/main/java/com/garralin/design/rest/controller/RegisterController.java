/*
 * Offers user registration and the two lookups it draws on: one endpoint creates a user from a
 * validated registration form, and two return the organization and region trees filtered by an
 * optional text parameter. Each call delegates to its service. Any exception the service throws
 * becomes a ResponseDataBase error carrying the exception's message, so those failures come back
 * as error bodies rather than HTTP error statuses.
 */
package com.garralin.design.rest.controller;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.annotation.OpLog.OpType;
import com.garralin.design.biz.dto.UserRegistDTO;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysRegion;
import com.garralin.design.biz.service.ISysOrganizationService;
import com.garralin.design.biz.service.ISysRegionService;
import com.garralin.design.biz.service.ISysUserService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags="用户注册接口")
@RestController
@RequestMapping("/register")
public class RegisterController {

    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private ISysOrganizationService sysOrganizationService;
    @Autowired
    private ISysRegionService sysRegionService;

    @ApiOperation(value = "注册用户")
    @OpLog(name="注册用户", opType= OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST)
    @ResponseBody
    public ResponseDataBase userRegister(@Valid UserRegistDTO userDtO){
        // @Valid checks UserRegistDTO's constraints before this body runs; a violation fails the
        // request before the try block is reached, so it is not turned into a ResponseDataBase
        // error.
        ResponseDataBase result = new ResponseDataBase();
        try {
            // On success the body is an empty ResponseDataBase, and the new user is not returned.
            sysUserService.userRegistrer(userDtO);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "查询机构目录树")
    @RequestMapping(value = "/queryOrgTree",method = RequestMethod.GET)
    @ResponseBody
    public ResponseDataBase getOrgTree(String filterParam){
        ResponseDataBase result = new ResponseDataBase();
        List<SysOrganization> orgTree = null;
        try {
            // This endpoint uses queryTreeNoUser rather than the queryTree call made by the
            // organization controller. filterParam has no @RequestParam, so an absent parameter
            // binds to null and is passed on as is.
            orgTree = sysOrganizationService.queryTreeNoUser(filterParam);
            result.put("data",orgTree);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "查询机构目录树")
    @RequestMapping(value = "/queryRegionTree", method = RequestMethod.GET)
    @ResponseBody
    public ResponseDataBase queryRegionTree(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The region tree takes the same optional filterParam; a missing parameter reaches
            // queryTree as null.
            List<SysRegion> regionTree = this.sysRegionService.queryTree(filterParam);
            responseDataBase.put("data", regionTree);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}
