/*
 * Exposes /bizManager endpoints for adding and removing business administrators and for reading
 * and changing the items each one manages. Every handler builds a ResponseDataBase and delegates
 * to BizManagerRangeService with the request parameters unchanged. Queries store the service's
 * result under the data key, while add, delete and updateManage return the response with nothing
 * added. Failures in the service are not caught here and propagate out of the handler.
 */
package com.garralin.design.api.controller;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.service.sys.BizManagerRangeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**业务管理员*/
@Api(tags = "业务管理员")
@RestController
@RequestMapping(value="/bizManager")
public class BizManagerController {
    /**
     * Sole collaborator; every endpoint's logic lives in this service.
     */
    @Autowired
    private BizManagerRangeService bizManagerRangeService;

    /**新增业务管理员*/
    @ApiOperation(value = "新增业务管理员")
    @OpLog(name = "新增业务管理员", opType = OpLog.OpType.update)
    @RequestMapping(value = "/add", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase save(@RequestParam String userids){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // userids arrives as one string, and how it is split into individual users is left to the
        // service.
        bizManagerRangeService.addBizManager(userids);
        return responseDataBase;
    }

    /**删除业务管理员*/
    @ApiOperation(value = "删除业务管理员")
    @OpLog(name = "删除业务管理员", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase delete(@RequestParam String userids){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The response stays empty on success, as with add.
        bizManagerRangeService.delBizManager(userids);
        return responseDataBase;
    }

    /**分页查询业务管理员及管理的项*/
    @ApiOperation(value = "分页查询业务管理员及管理的项")
    @RequestMapping(value = "/queryPage", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryPage(@RequestParam(value = "filterParam", required = false) String filterParam,
                                 @RequestParam("page") Integer page,
                                 @RequestParam("size") Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // filterParam is optional, so it reaches the service as null when omitted; page and size
        // are required, and Spring rejects a request missing either.
        responseDataBase.put("data", bizManagerRangeService.queryBizManagerPage(filterParam, page, size));
        return responseDataBase;
    }

    /**更新管理的项*/
    @ApiOperation(value = "更新管理的项")
    @OpLog(name = "更新管理的项", opType = OpLog.OpType.update)
    @RequestMapping(value = "/updateManage", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase updateManage(@RequestParam String userid, @RequestParam Integer type, @RequestParam String values){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // type and values are forwarded as given; the service decides which kind of managed item
        // type selects and how values is read.
        bizManagerRangeService.updateManage(userid, type, values);
        return responseDataBase;
    }

    /**查询管理的项*/
    @ApiOperation(value = "查询管理的项")
    @RequestMapping(value = "/queryManage", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryManage(@RequestParam String userid, @RequestParam Integer type){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Returns under data whatever the service yields for this userid and type pair.
        responseDataBase.put("data", bizManagerRangeService.queryManage(userid,type));
        return responseDataBase;
    }

    /**查询管理的组织树*/
    @ApiOperation(value = "查询管理的组织树")
    @RequestMapping(value = "/queryOrgTree", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    public ResponseDataBase queryOrgTree(@RequestParam("userid") String userid){
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The organisation tree for the given userid, which is required, is placed under data.
        responseDataBase.put("data", bizManagerRangeService.queryOrgTree(userid));
        return responseDataBase;
    }
}
