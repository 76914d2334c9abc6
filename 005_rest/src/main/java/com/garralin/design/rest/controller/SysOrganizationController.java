/*
 * Manages the organization tree and the links between organizations and users over REST: create or
 * update, bulk insert from JSON, delete one or many, read as a tree, list, page or single record,
 * and bind, unbind or list an organization's users. Every endpoint hands its parameters straight
 * to the organization service and builds the same envelope. Success gives an empty
 * ResponseDataBase, reads also put their result under "data", and an exception from the service
 * gives ResponseDataBase.error with its message. The write endpoints carry OpLog annotations
 * naming the operation, while the reads and batchSave carry none.
 */
package com.garralin.design.rest.controller;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.annotation.OpLog.OpType;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.ISysOrganizationService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags="组织结构管理")
@RestController
@RequestMapping("/organization")
public class SysOrganizationController {

    @Autowired
    private ISysOrganizationService sysOrganizationService;

    @ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改机构信息", opType = OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase saveOrUp(SysOrganization org){

        ResponseDataBase result = new ResponseDataBase();
        try {
            // org is bound from request parameters rather than a JSON body, so its fields arrive
            // as form or query values; whether it is inserted or updated is decided inside
            // saveOrUp.
            sysOrganizationService.saveOrUp(org);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "批量添加部门")
    @RequestMapping(value = "/batchSave", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase batchSave(@RequestParam(value = "jsonOrgs", required = true)String jsonOrgs){
        ResponseDataBase result = new ResponseDataBase();
        try {
            // jsonOrgs must be a JSON array whose elements fastjson maps onto SysOrganization.
            // Malformed JSON throws inside the try and comes back as an error response with the
            // parser's message.
            List<SysOrganization> orgs = JSONArray.parseArray(jsonOrgs, SysOrganization.class);
            sysOrganizationService.batchSave(orgs);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "查询树结构")
    @RequestMapping(value = "/queryTree", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryTree(String filterParam){
        ResponseDataBase result = new ResponseDataBase();
        try {
            // Returns the tree filtered by filterParam through queryTree, unlike the registration
            // endpoint, which calls queryTreeNoUser.
            List<SysOrganization> orgTree = sysOrganizationService.queryTree(filterParam);
            result.put("data",orgTree);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "按机构ID查询其下级机构树")
    @RequestMapping(value = "/queryTreeById", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryTreeById(String id){
        ResponseDataBase result = new ResponseDataBase();
        try {
            // This endpoint calls queryListById, so the shape of the result, nested tree or flat
            // list, is set by that method.
            List<SysOrganization> orgTree = sysOrganizationService.queryListById(id);
            result.put("data",orgTree);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "根据条件查询列表")
    @RequestMapping(value = "/queryList",method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryList(String filterParam){

        ResponseDataBase result = new ResponseDataBase();
        try {
            List<SysOrganization> orgs = sysOrganizationService.queryList(filterParam);
            result.put("data",orgs);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "根据条件查询列表")
    @RequestMapping(value = "/queryPage",method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false)String filterParam,
                                      @RequestParam(value = "page", required = true)Integer page,
                                      @RequestParam(value = "size", required = true)Integer size){

        ResponseDataBase result = new ResponseDataBase();
        try {
            // page and size are required request parameters, while filterParam may be absent and
            // then reaches queryPage as null.
            IPage<SysOrganization> pages = sysOrganizationService.queryPage(filterParam, page, size);
            result.put("data",pages);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "部门详细信息")
    @RequestMapping(value = "/findOne", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true)String id, @RequestParam(value = "filterParam", required = false)String filterParam){
        ResponseDataBase result = new ResponseDataBase();
        try {
            // filterParam is optional here and is passed through with the id unchanged.
            SysOrganization org = sysOrganizationService.findOne(id, filterParam);
            result.put("data",org);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "删除")
    @OpLog(name = "删除机构信息", opType = OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase delete(String id) {
        // id has no @RequestParam, so a missing id binds to null and reaches batchDelete as null.
        ResponseDataBase result = new ResponseDataBase();
        try {
            // 单个删除复用批量删除
            this.sysOrganizationService.batchDelete(id);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "批量删除")
    @OpLog(name = "删除机构信息", opType = OpType.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true)String ids){
        ResponseDataBase result = new ResponseDataBase();
        try {
            // ids arrives as one string; how it is split into separate ids is up to batchDelete.
            sysOrganizationService.batchDelete(ids);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "修改部门关联的用户信息")
    @OpLog(name = "修改部门关联的用户信息", opType = OpType.add)
    @RequestMapping(value = "/addUser", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase addUser(@RequestParam(value = "orgId", required = true)String orgId,
                              @RequestParam(value = "userId", required = true)String userId){
        ResponseDataBase result = new ResponseDataBase();
        try {
            // Binds a single user id to orgId, whereas bindUsers takes several ids in one string.
            // This endpoint is logged as an add, bindUsers as an update.
            sysOrganizationService.bindOneUser(orgId, userId);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "修改部门关联的用户信息")
    @OpLog(name = "修改部门关联的用户信息", opType = OpType.update)
    @RequestMapping(value = "/bindUsers", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase bindUsers(@RequestParam(value = "orgId", required = true)String orgId,
                                      @RequestParam(value = "userIds", required = true)String userIds){
        ResponseDataBase result = new ResponseDataBase();
        try {
            // userIds is passed as one unparsed string, and the service splits it.
            sysOrganizationService.bindUsers(orgId, userIds);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "移除部门关联的用户信息")
    @OpLog(name = "移除部门关联的用户信息", opType = OpType.del)
    @RequestMapping(value = "/removeUsers", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase removeUsers(@RequestParam(value = "orgId", required = true)String orgId,
                                        @RequestParam(value = "userIds", required = true)String userIds){
        ResponseDataBase result = new ResponseDataBase();
        try {
            // Removes the given users' links to orgId; as in bindUsers, the ids stay one string
            // for the service to split.
            sysOrganizationService.removeBindUser(orgId, userIds);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "查询部门关联的用户信息")
    @RequestMapping(value = "/users", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryRelUsers(@RequestParam(value = "orgId", required = true)String orgId){
        ResponseDataBase result = new ResponseDataBase();
        try {
            // This read is mapped to POST only, while the other queries use GET, so clients must
            // send orgId in a POST.
            List<SysUser> users = sysOrganizationService.queryRelUsers(orgId);
            result.put("data",users);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }

    @ApiOperation(value = "查询无组织用户列表")
    @RequestMapping(value = "/nonOrgUsers", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase nonOrgUsers(){
        ResponseDataBase result = new ResponseDataBase();
        try {
            // Takes no parameters and returns whatever users the service reports as having no
            // organization.
            List<SysUser> users = sysOrganizationService.queryNonOrgUsers();
            result.put("data",users);
        }catch (Exception e){
            return ResponseDataBase.error(e.getMessage());
        }
        return result;
    }
}
