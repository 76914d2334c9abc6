/*
 * Exposes organization management over HTTP under /organization: saving one organization, bulk
 * insertion from a JSON array, tree, list, page and count queries, deletion, and linking users to
 * an organization. Each handler creates a ResponseDataBase, delegates to the injected
 * IOrganizationService, and places any result under the "data" key. The query, delete and
 * user-binding handlers catch every exception and answer with ResponseDataBase.error carrying the
 * exception message. The two save handlers declare throws Exception, so their failures leave the
 * controller uncaught. The only state is the injected service.
 */
package com.garralin.design.api.controller;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.dev.IOrganizationService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "组织结构管理")
@RestController
@RequestMapping("/organization")
public class SysOrganizationController {

    /**
     * Sole collaborator, injected by Spring; every handler routes its work through this service
     * and holds no state of its own.
     */
    @Autowired
    private IOrganizationService sysOrganizationService;

    @ApiOperation("新增或修改")
    @OpLog(name = "新增或修改机构信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(SysOrganization org) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        this.sysOrganizationService.saveOrUp(org);
        return responseDataBase;
    }

    /**
     * Takes the organizations as a single JSON array string rather than bound form fields. Unlike
     * most handlers here there is no try/catch, so parse or service failures propagate out of the
     * controller.
     */
    @ApiOperation("批量添加部门")
    @RequestMapping(value = "/batchSave", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase batchSave(@RequestParam(value = "jsonOrgs", required = true) String jsonOrgs) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // fastjson maps each array element onto a SysOrganization. Malformed JSON throws here,
        // before the service is called. An input of "[]" yields an empty list that is still passed
        // to batchSave.
        List<SysOrganization> orgs = JSONArray.parseArray(jsonOrgs, SysOrganization.class);
        this.sysOrganizationService.batchSave(orgs);
        return responseDataBase;
    }

    @ApiOperation(value = "查询所有树结构")
    @RequestMapping(value = "/queryAllTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAllTree(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysOrganization> orgTree = this.sysOrganizationService.queryAllTree(filterParam);
            responseDataBase.put("data", orgTree);
            return responseDataBase;
        } catch (Exception e) {
            // If the caught exception has no message, getMessage() returns null and that null is
            // what error() receives.
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Same shape as queryAllTree, but delegates to the service's queryTree. Which nodes each
     * variant includes is decided inside the service.
     */
    @ApiOperation(value = "查询树结构")
    @RequestMapping(value = "/queryTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTree(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysOrganization> orgTree = this.sysOrganizationService.queryTree(filterParam);
            responseDataBase.put("data", orgTree);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * id is optional and becomes null when absent. The service method called is queryListById, and
     * its list is returned under "data".
     */
    @ApiOperation(value = "按机构ID查询其下级机构树")
    @RequestMapping(value = "/queryTreeById", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTreeById(String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysOrganization> orgTree = this.sysOrganizationService.queryListById(id);
            responseDataBase.put("data", orgTree);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "按机构名称查询其下级机构树")
    @RequestMapping(value = "/queryTreeByName", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTreeByName(@RequestParam String name) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysOrganization> orgTree = this.sysOrganizationService.queryListByName(name);
            responseDataBase.put("data", orgTree);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Returns a flat list rather than a tree; filterParam is passed through unchanged and may be
     * null.
     */
    @ApiOperation("根据条件查询列表")
    @RequestMapping(value = "/queryList", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryList(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysOrganization> orgs = this.sysOrganizationService.queryList(filterParam);
            responseDataBase.put("data", orgs);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * page and size are required, so omitting either is rejected by Spring. How they map to an
     * offset is decided by the service. The MyBatis-Plus IPage is returned whole, so records and
     * paging totals travel together under "data".
     */
    @ApiOperation("根据条件查询列表")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                      @RequestParam(value = "page", required = true) Integer page,
                                      @RequestParam(value = "size", required = true) Integer size) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            IPage<SysOrganization> pages = this.sysOrganizationService.queryPage(filterParam, page, size);
            responseDataBase.put("data", pages);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * id is required and filterParam optional. If the service returns null for an unknown id,
     * "data" is set to null rather than an error being raised.
     */
    @ApiOperation("部门详细信息")
    @RequestMapping(value = "/findOne", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase findOne(@RequestParam(value = "id", required = true) String id,
                                    @RequestParam(value = "filterParam", required = false) String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            SysOrganization org = this.sysOrganizationService.findOneById(id, filterParam);
            responseDataBase.put("data", org);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Deletes through the same batchDelete call as the next handler, passing the single id string
     * as the ids argument. id is not marked required, so a missing value reaches the service as
     * null.
     */
    @ApiOperation("删除")
    @OpLog(name = "删除机构信息", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            this.sysOrganizationService.batchDelete(id);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * ids is handed to the service as one raw string; splitting it into individual ids happens
     * inside batchDelete.
     */
    @ApiOperation("批量删除")
    @OpLog(name = "删除机构信息", opType = OpLog.OpType.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            this.sysOrganizationService.batchDelete(ids);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Links one user to one organization through bindOneUser. It is logged with opType add,
     * whereas bindUsers below uses update.
     */
    @ApiOperation("修改部门关联的用户信息")
    @OpLog(name = "修改部门关联的用户信息", opType = OpLog.OpType.add)
    @RequestMapping(value = "/addUser", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase addUser(@RequestParam(value = "orgId", required = true) String orgId,
                                    @RequestParam(value = "userId", required = true) String userId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            this.sysOrganizationService.bindOneUser(orgId, userId);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * userIds is a single string passed unparsed to bindUsers; its format is defined by the
     * service.
     */
    @ApiOperation("修改部门关联的用户信息")
    @OpLog(name = "修改部门关联的用户信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/bindUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase bindUsers(@RequestParam(value = "orgId", required = true) String orgId,
                                      @RequestParam(value = "userIds", required = true) String userIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            this.sysOrganizationService.bindUsers(orgId, userIds);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Mirrors bindUsers, but calls removeBindUser to detach the listed users from orgId.
     */
    @ApiOperation("移除部门关联的用户信息")
    @OpLog(name = "移除部门关联的用户信息", opType = OpLog.OpType.del)
    @RequestMapping(value = "/removeUsers", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase removeUsers(@RequestParam(value = "orgId", required = true) String orgId,
                                        @RequestParam(value = "userIds", required = true) String userIds) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            this.sysOrganizationService.removeBindUser(orgId, userIds);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Although it only reads data, this is mapped to POST, so clients must call it with that
     * method.
     */
    @ApiOperation("查询部门关联的用户信息")
    @RequestMapping(value = "/users", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryRelUsers(@RequestParam(value = "orgId", required = true) String orgId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysUser> users = this.sysOrganizationService.queryRelUsers(orgId);
            responseDataBase.put("data", users);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Takes no parameters and returns the users from queryNonOrgUsers under "data".
     */
    @ApiOperation("查询无组织用户列表")
    @RequestMapping(value = "/nonOrgUsers", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase nonOrgUsers() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysUser> users = this.sysOrganizationService.queryNonOrgUsers();
            responseDataBase.put("data", users);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * The int count is autoboxed to Integer when stored under "data". filterParam is optional and
     * may be null.
     */
    @ApiOperation("查询数量")
    @RequestMapping(value = "/queryCount", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryCount(String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            int count = this.sysOrganizationService.queryCount(filterParam);
            responseDataBase.put("data", count);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

}
