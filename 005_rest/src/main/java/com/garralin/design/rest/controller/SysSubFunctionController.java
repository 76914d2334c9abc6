/*
 * REST endpoints under /subFunction that register sub-functions and the groups they belong to,
 * backed by one service for groups and one for the sub-functions themselves. Saves return the
 * entity's id under "data". Group queries go through the group service, and deletes go straight to
 * the generic remove methods. As in the other controllers, any exception becomes
 * ResponseDataBase.error with its message.
 */
package com.garralin.design.rest.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysSubFunction;
import com.garralin.design.biz.entity.SysSubFunctionGroup;
import com.garralin.design.biz.service.ISysSubFuncitonGroupService;
import com.garralin.design.biz.service.ISysSubFunctionService;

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

@Api(tags = "功能点注册")
@RestController
@RequestMapping("/subFunction")
public class SysSubFunctionController {

    @Autowired
    private ISysSubFunctionService subFunctionService;

    @Autowired
    private ISysSubFuncitonGroupService groupService;


    @ApiOperation("新增或修改功能点分组")
    @OpLog(name = "新增或修改功能点分组", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveGroup", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase save(SysSubFunctionGroup group) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            groupService.saveOrUp(group);
            // The id is read from the same object after saving, so a new group's id reaches the
            // client only if saveOrUp writes it back onto this instance.
            responseDataBase.put("data", group.getId());
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("新增或修改功能点")
    @OpLog(name = "新增或修改功能点", opType = OpLog.OpType.update)
    @RequestMapping(value = "/save", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase save(SysSubFunction subFunction) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            subFunctionService.saveOrUp(subFunction);
            responseDataBase.put("data", subFunction.getId());
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("查询权限")
    @RequestMapping(value = "/query", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase query(@RequestParam(name = "filterParam", required = false) String filterParam) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The result is a list of groups, so the client gets sub-functions organised by group
            // rather than as a flat list.
            List<SysSubFunctionGroup> groups = groupService.listByFilter(filterParam);
            responseDataBase.put("data", groups);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation("删除功能点分组")
    @OpLog(name = "删除功能点分组", opType = OpLog.OpType.del)
    @RequestMapping(value = "/deleteGroup", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteGroup(@RequestParam(name = "id", required = true) String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The group row is removed first. If that throws, the catch returns before any
            // sub-function is touched.
            groupService.removeById(id);
            UpdateWrapper<SysSubFunction> wrapper = new UpdateWrapper<>();
            // Cascades by hand: every sub-function whose groupid equals the deleted group's id is
            // removed with one conditional delete.
            subFunctionService.remove(wrapper.lambda().eq(SysSubFunction::getGroupid, id));
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }

        return responseDataBase;
    }

    @ApiOperation("删除功能点")
    @OpLog(name = "删除功能点", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(@RequestParam(value = "id", required = true) String id) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            subFunctionService.removeById(id);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }

        return responseDataBase;
    }

    @ApiOperation("批量删除功能点")
    @OpLog(name = "批量删除功能点", opType = OpLog.OpType.del)
    @RequestMapping(value = "/batchDelete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase batchDelete(@RequestParam(value = "ids", required = true) String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Stays empty when ids is blank, so removeByIds gets an empty list instead of a list
            // holding one blank id.
            List<String> idList = new ArrayList<>();
            if (StrUtil.isNotBlank(ids)) {
                // Splits on commas without trimming. For example, "a,b" gives ["a", "b"], but "a,
                // b" gives ["a", " b"], and that id with a leading space goes to removeByIds as
                // is.
                idList = Arrays.asList(ids.split(","));
            }

            subFunctionService.removeByIds(idList);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}
