/*
 * Exposes REST endpoints under /subFunction for registering sub-function groups and the
 * sub-functions inside them. Every endpoint hands its work to one of two injected services and
 * wraps any result under the "data" key of a ResponseDataBase. The save endpoints bind form fields
 * into an entity and then return that entity's id. Deleting a group also deletes every
 * sub-function whose groupid matches it.
 */
package com.garralin.design.api.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.entity.SysSubFunctionGroup;
import com.garralin.design.biz.service.sys.ISysSubFuncitonGroupService;
import com.garralin.design.biz.service.sys.ISysSubFunctionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 功能点控制器
 */
@Api(tags = "功能点注册")
@RestController
@RequestMapping("/subFunction")
public class SysSubFunctionController {
    @Autowired
    private ISysSubFunctionService subFunctionService;
    @Autowired
    private ISysSubFuncitonGroupService groupService;
    /**
     * 新增或修改功能点分组
     *
     * @param subFunctionGroup
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "新增或修改功能点分组")
    @OpLog(name = "新增或修改功能点分组", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveGroup", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase save(SysSubFunctionGroup subFunctionGroup) throws Exception {
        ResponseDataBase res = new ResponseDataBase();
        // The entity is saved or updated in place before its id is read below.
        groupService.saveOrUp(subFunctionGroup);
        // The id is read after saveOrUp, so whatever id the save leaves on the object is the one
        // returned.
        res.put("data", subFunctionGroup.getId());
        return res;
    }

    /**
     * 新增或修改功能点
     *
     * @param subFunction
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "新增或修改功能点")
    @OpLog(name = "新增或修改功能点", opType = OpLog.OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase save(SysSubFunction subFunction) throws Exception {
        ResponseDataBase res = new ResponseDataBase();
        // This works the same way as the group save, but for a single sub-function.
        subFunctionService.saveOrUp(subFunction);
        res.put("data", subFunction.getId());
        return res;
    }

    /**
     * 查询权限配置
     *
     * @param filterParam
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "查询权限")
    @RequestMapping(value = "/query", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase query(@RequestParam(name = "filterParam", required = false) String filterParam) throws Exception {
        ResponseDataBase res = new ResponseDataBase();
        // filterParam is optional, so null is passed straight through when the parameter is
        // absent.
        List<SysSubFunctionGroup> subFunctionGroups = groupService.listByFilter(filterParam);
        res.put("data", subFunctionGroups);
        return res;
    }

    /**
     * 删除功能点分组及其下的功能点
     *
     * @param groupId 分组id
     * @return
     */
    @ApiOperation(value = "删除功能点分组")
    @OpLog(name = "删除功能点分组", opType = OpLog.OpType.del)
    @RequestMapping(value = "/deleteGroup", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteGroup(@RequestParam(name = "id", required = true) String groupId) {
        ResponseDataBase res = new ResponseDataBase();
        // 删除分组
        groupService.removeById(groupId);
        // 删除分组下的功能点
        UpdateWrapper<SysSubFunction> updateWrapper = new UpdateWrapper<>();
        // The lambda wrapper builds a condition of groupid equal to groupId, so one call removes
        // every matching sub-function, and none if the group had none.
        subFunctionService.remove(updateWrapper.lambda().eq(SysSubFunction::getGroupid, groupId));
        return res;
    }

    /**
     * 删除功能点
     *
     * @param id 功能点id
     * @return
     */
    @ApiOperation(value = "删除功能点")
    @OpLog(name = "删除功能点", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(@RequestParam(value = "id", required = true) String id) {
        ResponseDataBase res = new ResponseDataBase();
        subFunctionService.removeById(id);
        return res;
    }

    /**
     * 批量删除
     *
     * @param ids 功能点id，逗号分隔
     * @return
     */
    @ApiOperation(value = "批量删除功能点")
    @OpLog(name = "批量删除功能点", opType = OpLog.OpType.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) {
        ResponseDataBase res = new ResponseDataBase();
        // The list starts empty so that a blank ids value still reaches removeByIds as an empty
        // collection.
        List<String> idsArray = new ArrayList<>();
        if (StrUtil.isNotBlank(ids)) {
            // Parts are not trimmed, and interior empty parts are kept: "a,b" becomes ["a","b"],
            // "a, b" becomes ["a"," b"], and "a,,b" becomes ["a","","b"]. A trailing comma adds
            // nothing, because split drops trailing empty strings.
            idsArray = Arrays.asList(ids.split(","));
        }
        // The ids are removed in a single service call.
        subFunctionService.removeByIds(idsArray);
        return res;
    }
}
