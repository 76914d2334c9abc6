/*
 * Serves menu maintenance under /menu: saving, tree lookup, deletion, sort swapping, choosing a
 * default menu and lookup by key, each a thin pass-through to INsMenuService. Request parameters
 * bind directly to method arguments, so absent ones arrive as null. On success each handler
 * returns either an empty ResponseDataBase or one with the result under "data". On failure it
 * returns ResponseDataBase.error with the exception message.
 */
package com.garralin.design.rest.controller;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.entity.SysMenu;
import com.garralin.design.biz.service.INsMenuService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "菜单管理")
@RestController
@RequestMapping("/menu")
public class NsMenuController {

    @Autowired
    private INsMenuService menuSysService;

    @ApiOperation("新增或修改菜单信息")
    @OpLog(name ="新增或修改菜单信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(SysMenu menuSys) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            menuSysService.saveOrUp(menuSys);
            return responseDataBase;
        } catch (Exception e) {
            // This is the only handler here that also prints the stack trace before returning the
            // error body.
            e.printStackTrace();
            return ResponseDataBase.error(e.getMessage());
        }
    }


    @ApiOperation("查询树结构")
    @RequestMapping(value = "/queryTree", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryTree(String systemId,Integer group) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The service receives a fixed 0 as its middle argument alongside systemId and group,
            // and the resulting list is returned under "data".
            List<SysMenu> menuSys = menuSysService.queryTree(systemId,0,group);
            responseDataBase.put("data", menuSys);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("删除")
    @OpLog(name ="删除菜单信息", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase delete(String id,String pid) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // id and pid go to the service untouched, null when not sent.
            menuSysService.deleteMenu(id,pid);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("排序置换")
    @RequestMapping(value = "/sortUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase sortUp(Integer flag, String id, String pid,String systemId,Integer sort) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // flag, sort and the ids are all optional parameters passed straight to sortUp, which
            // decides how the swap is carried out.
            menuSysService.sortUp(flag,id,pid,systemId,sort);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("默认设置")
    @OpLog(name ="修改默认菜单", opType = OpLog.OpType.update)
    @RequestMapping(value = "/updateDefault", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase updateDefault(String menuId,String systemId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // menuId and systemId are handed over together, so the default is set in the scope of
            // that system.
            menuSysService.updateDefault(menuId,systemId);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("根据菜单关键字获取菜单信息")
    @RequestMapping(value = "/queryMenuByKey", method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryMenuByKey(String menuKey, String systemId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The lookup uses both menuKey and systemId, and the entity is returned as found under
            // "data".
            SysMenu menuSys = menuSysService.queryMenuByKey(menuKey, systemId);
            responseDataBase.put("data", menuSys);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }
}
