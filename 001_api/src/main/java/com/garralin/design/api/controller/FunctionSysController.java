/*
 * Exposes function-point management over HTTP under /function: saving, deleting, paged and tree
 * queries, reordering, attaching a function to a menu, and the backend routes tied to a function.
 * Each handler builds a ResponseDataBase, hands its request fields to one of the injected services
 * and, for queries, puts the result under the "data" key. hitchFunction is the one handler that
 * uses more than one service call, touching the menu type, then the function's display flags, then
 * the menu row itself, in that order. The handlers keep no state of their own beyond the injected
 * service beans.
 */
package com.garralin.design.api.controller;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.dto.AppMenuDTO;
import com.garralin.design.biz.dto.FunctionDTO;
import com.garralin.design.biz.entity.SysFunction;
import com.garralin.design.biz.entity.SysFunctionServerRoutes;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.IFunctionSysService;
import com.garralin.design.biz.service.sys.INsMenuService;
import com.garralin.design.biz.service.sys.SysFunctionServerRoutesService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "功能管理")
@RestController
@RequestMapping("/function")
public class FunctionSysController {
    @Autowired
    private IFunctionSysService functionSysService;
    @Autowired
    private INsMenuService menuService;
    @Autowired
    private IOauth2Service auth2Service;
    @Autowired
    private SysFunctionServerRoutesService sysFunctionServerRoutesService;

    @ApiOperation(value = "新增或修改")
    @OpLog(name = "新增或修改功能点", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUpFunction(SysFunction sysFunction) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        functionSysService.saveOrUp(sysFunction);
        return responseDataBase;
    }

    @ApiOperation(value = "删除")
    @OpLog(name = "删除功能点", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteFunction(SysFunction sysFunction) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The service receives the sort value, parent id and app id along with the id, so the
        // client has to send all four; any field left out of the request reaches the service as
        // null.
        functionSysService.deleteFunctionSys(sysFunction.getId(), sysFunction.getSort(),
                sysFunction.getPid(), sysFunction.getAppId());
        return responseDataBase;
    }

    @ApiOperation(value = "查询")
    @RequestMapping(value = "/query", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryFunction(String params, Integer page, Integer size, String uid, String token) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysFunction> functionSysIPage = functionSysService.queryFunctionSys(params, page, size, uid, "");
        responseDataBase.put("data", functionSysIPage);
        return responseDataBase;
    }

    @ApiOperation(value = "查询树")
    @RequestMapping(value = "/queryTree", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTree(String params, Integer page, Integer size) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        IPage<SysFunction> functionSysIPage = functionSysService.queryTree(params, page, size);
        responseDataBase.put("data", functionSysIPage);
        return responseDataBase;
    }

    @ApiOperation(value = "查询菜单树")
    @RequestMapping(value = "/queryAppMenuTree", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAppMenuTree(HttpServletRequest request, String systemId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        String userId = auth2Service.queryCurrentUserId(request);
        List<AppMenuDTO> appMenuTrees = functionSysService.queryAppMenus(userId, systemId);
        responseDataBase.put("data", appMenuTrees);
        return responseDataBase;
    }

    @ApiOperation(value = "根据id查询")
    @RequestMapping(value = "/queryInfo", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryInfo(String functionId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        FunctionDTO functionDTO = functionSysService.queryInfo(functionId);
        responseDataBase.put("data", functionDTO);
        return responseDataBase;
    }

    @ApiOperation(value = "排序")
    @RequestMapping(value = "/upSort", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase upSort(String id, String pid, Integer sort, String appId, Integer flag) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The service takes appId first, so the argument order differs from this method's
        // parameter order; keep the two in step when editing either.
        functionSysService.upSort(appId, id, pid, sort, flag);
        return responseDataBase;
    }

    @ApiOperation(value = "挂接功能查询树")
    @RequestMapping(value = "/queryFunctionTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryFunctionTree(HttpServletRequest request) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Despite the variable name, the result is a list of SysGroup objects, which the service
        // uses to group the function tree.
        List<SysGroup> functionDTOS = functionSysService.queryFunctionTreeByGroup();
        responseDataBase.put("data", functionDTOS);
        return responseDataBase;
    }

    @ApiOperation(value = "挂接功能")
    @RequestMapping(value = "/hitchFunction", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase hitchFunction(@RequestParam(name = "menuId") String menuId,
                                          @RequestParam(name = "functionId", required = false) String functionId,
                                          @RequestParam(name = "open", defaultValue = "0") Integer open,
                                          @RequestParam(name = "linkOneMap", defaultValue = "0") Integer linkOneMap,
                                          @RequestParam(name = "noLogin", defaultValue = "1") Integer noLogin,
                                          @RequestParam(name = "funType", required = false, defaultValue = "1") Integer funType,
                                          @RequestParam(name = "otherStyle", defaultValue = "") String otherStyle) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // A blank functionId detaches the menu by setting type 0 and an empty function id;
        // otherwise type 2 links it to that function, and funType is passed in both cases.
        if (StrUtil.isBlank(functionId)) {
            menuService.updateType(menuId, 0, "", funType);
        } else {
            menuService.updateType(menuId, 2, functionId, funType);
        }
        // The function row is only touched when one was given; the update object carries just the
        // id and these four fields, so it only changes open, linkOneMap, noLogin and otherStyle.
        if (StrUtil.isNotBlank(functionId)) {
            SysFunction sysFunction = new SysFunction();
            sysFunction.setId(functionId);
            sysFunction.setOpen(open);
            sysFunction.setLinkOneMap(linkOneMap);
            sysFunction.setNoLogin(noLogin);
            sysFunction.setOtherStyle(otherStyle);
            functionSysService.updateInfo(sysFunction);
        }
        // Loading the menu after updateType means the entity saved below carries the type just
        // written; loading it earlier could write the old type back.
        SysMenu menu = menuService.getById(menuId);
        // An unknown menuId is skipped silently here, after updateType has already been called
        // with it.
        if (menu != null) {
            menu.setOpen(open);
            menu.setOtherStyle(otherStyle);
            menuService.saveOrUp(menu);
        }
        return responseDataBase;
    }

    @ApiOperation("查询后端功能路由")
    @OpLog(name = "查询后端功能路由", opType = OpLog.OpType.update)
    @RequestMapping(value = "/listServerRoutes", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase listServerRoutes(String functionId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysFunctionServerRoutes> sysFunctionServerRoutes
                = sysFunctionServerRoutesService.queryListByFunctionId(functionId);
        responseDataBase.put("data", sysFunctionServerRoutes);
        return responseDataBase;
    }

    @ApiOperation("保存后端功能路由")
    @OpLog(name = "保存后端功能路由", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveServerRoutes", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveServerRouter(SysFunctionServerRoutes sysFunctionServerRoutes) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The bound route object is passed whole to saveOrUpdate, so the fields the client sends
        // decide what is stored.
        sysFunctionServerRoutesService.saveOrUpdate(sysFunctionServerRoutes);
        return responseDataBase;
    }

    @ApiOperation("删除后端功能路由")
    @OpLog(name = "删除后端功能路由", opType = OpLog.OpType.del)
    @RequestMapping(value = "/deleteServerRoutes", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteServerRoutes(String ids) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        if (StrUtil.isNotBlank(ids)) {
            List<String> idList = CollUtil.toList(ids.split(","));
            sysFunctionServerRoutesService.removeByIds(idList);
        }
        return responseDataBase;
    }
}
