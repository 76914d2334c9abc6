/*
 * Exposes /function endpoints for maintaining function points: save, delete, paged and tree
 * queries, lookup by id, sort changes, a grouped tree for hitching, and hitching a function to a
 * menu. Most handlers delegate only to IFunctionSysService. Hitching also calls INsMenuService to
 * change the menu's type and link. Each handler puts query results under "data" and turns any
 * exception into ResponseDataBase.error with its message. Save and delete are annotated with
 * OpLog.
 */
package com.garralin.design.rest.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.dto.FunctionDTO;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.service.IFunctionSysService;
import com.garralin.design.biz.service.INsMenuService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "功能管理")
@RestController
@RequestMapping("/function")
public class FunctionSysController {

    /**
     * Performs all function-point reads and writes, including the flag update made by
     * hitchFunction.
     */
    @Autowired
    private IFunctionSysService functionSysService;
    /**
     * Used only by hitchFunction, to set a menu's type and linked function.
     */
    @Autowired
    private INsMenuService menuService;


    @ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改功能点", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUpFunction(SysFunction sysFunction) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The SysFunction is bound from request parameters and handed over whole. On success
            // the empty response is returned.
            functionSysService.saveOrUp(sysFunction);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "删除")
    @OpLog(name = "删除功能点", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteFunction(SysFunction sysFunction) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Only four fields of the bound SysFunction reach the service: id, sort, pid and
            // appId. Any other submitted field is ignored.
            functionSysService.deleteFunctionSys(sysFunction.getId(), sysFunction.getSort(), sysFunction.getPid(), sysFunction.getAppId());
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "查询")
    @RequestMapping(value = "/query", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryFunction(String params, Integer page, Integer size, String uid, String token) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // uid is forwarded, but the token parameter is not; an empty string is passed in its
            // position instead.
            IPage<SysFunction> functionSysIPage = functionSysService.queryFunctionSys(params, page, size, uid, "");
            responseDataBase.put("data", functionSysIPage);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "查询树")
    @RequestMapping(value = "/queryTree", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTree(String params, Integer page, Integer size) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The same params, page and size inputs as the plain query are used, with the
            // tree-shaped page returned under "data".
            IPage<SysFunction> functionSysIPage = functionSysService.queryTree(params, page, size);
            responseDataBase.put("data", functionSysIPage);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "根据id查询")
    @RequestMapping(value = "/queryInfo", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryInfo(String functionId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Looks up by functionId and returns a FunctionDTO rather than the SysFunction entity.
            FunctionDTO functionDTO = functionSysService.queryInfo(functionId);
            responseDataBase.put("data", functionDTO);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "排序")
    @RequestMapping(value = "/upSort", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase upSort(String id, String pid, Integer sort, String appId, Integer flag) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The service takes appId first, so the argument order differs from the request
            // signature. sort and flag are passed through as given, and may be null if omitted.
            functionSysService.upSort(appId, id, pid, sort, flag);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "挂接功能查询树")
    @RequestMapping(value = "/queryFunctionTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryFunctionTree() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The tree is returned as a list of SysGroup for choosing a function to hitch.
            List<SysGroup> functionDTOS = functionSysService.queryFunctionTreeByGroup();
            responseDataBase.put("data", functionDTOS);
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }

    @ApiOperation(value = "挂接功能")
    @RequestMapping(value = "/hitchFunction", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase hitchFunction(@RequestParam(name = "menuId") String menuId,
                                          @RequestParam(name = "functionId", required = false) String functionId,
                                          @RequestParam(name = "open", defaultValue = "0") Integer open,
                                          @RequestParam(name = "linkOneMap", defaultValue = "0") Integer linkOneMap,
                                          @RequestParam(name = "noLogin", defaultValue = "1") Integer noLogin,
                                          @RequestParam(name = "funType", required = false, defaultValue = "1") Integer funType) {

        // menuId is required. When absent, open and linkOneMap default to 0, noLogin to 1 and
        // funType to 1.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // A blank functionId sets the menu to type 0 with an empty function id. A non-blank
            // one sets type 2 linked to that id. funType is passed in both branches.
            if (StrUtil.isBlank(functionId)) {
              menuService.updateType(menuId, 0, "",funType);
            } else {
              menuService.updateType(menuId, 2, functionId,funType);
            }

            // The function flags are updated only when a function is hitched.
            if (StrUtil.isNotBlank(functionId)) {
                // Only the id and the three flags are set, so the SysFunction given to updateInfo
                // has every other field null. Blank functionId skips this update entirely.
                SysFunction sysFunction = new SysFunction();
                sysFunction.setId(functionId);
                sysFunction.setOpen(open);
                sysFunction.setLinkOneMap(linkOneMap);
                sysFunction.setNoLogin(noLogin);

                functionSysService.updateInfo(sysFunction);
            }
        } catch (Exception e) {
            // A failure in updateInfo lands here after updateType has already been called, and
            // comes back as an error response like any other exception.
            return ResponseDataBase.error(e.getMessage());
        }
        return responseDataBase;
    }
}
