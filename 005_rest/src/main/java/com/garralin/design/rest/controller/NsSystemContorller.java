/*
 * Exposes HTTP endpoints under /system that manage system records and system groups, passing each
 * request to INsSystemService. Every handler builds a ResponseDataBase, puts any result under
 * "data", and turns any exception into ResponseDataBase.error carrying only the exception message,
 * so callers see failures in the response body rather than as an HTTP error status. The endpoints
 * that change data carry @OpLog annotations. The /query and /queryListByUser endpoints read the
 * caller's id from the SSO session through SessionUtils, and /queryListByUser also checks the
 * caller's role through ISysUserService.
 */
package com.garralin.design.rest.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.INsSystemService;
import com.garralin.design.biz.service.ISysUserService;
import com.garralin.sso.client.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "系统管理")
@RestController
@RequestMapping("/system")
public class NsSystemContorller {

    /**
     * Receives every system and group operation in this controller; the controller adds no logic
     * of its own around these calls except the role check in queryListByUser.
     */
    @Autowired
    private INsSystemService nsSystemService;

    /**
     * Used only by queryListByUser, to load the calling user and read their catalog value for the
     * role check.
     */
    @Autowired
    private ISysUserService sysUserService;

    @ApiOperation(value = "新增或修改系统信息")
    @OpLog(name = "新增或修改系统信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveOrUp",
            method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase saveOrUp(SysNsSystem sysNsSystem,
                                     @RequestParam(value = "logofile", required = false) MultipartFile logofile,
                                     @RequestParam(value = "bgfile", required = false) MultipartFile bgfile) {
        // Nothing is put into this response, so a bare ResponseDataBase is the success reply for a
        // save.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Both uploads are optional, so either file may arrive as null; they are passed
            // through unchanged together with the bound SysNsSystem fields, and the service
            // decides between insert and update.
            nsSystemService.saveOrUp(sysNsSystem, logofile, bgfile);
            return responseDataBase;
        } catch (Exception e) {
            // The stack trace is not logged here; only the message reaches the caller.
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation(value = "删除")
    @OpLog(name = "删除系统信息", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete",
            method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase deleteInfo(@RequestParam(value = "id", required = false) String id,
                                       @RequestParam(value = "ids", required = false) String ids) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // A non-blank ids wins over id. For example, id=1 with ids=2,3 passes "2,3" to the
            // service, while id=1 with ids absent, empty or whitespace passes "1". If both are
            // absent, null is passed on.
            String validIds = StrUtil.isBlank(ids) ? id : ids;
            nsSystemService.deleteSystems(validIds);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("查询系统相关信息以及菜单")
    @RequestMapping(value = "/queryBaseByKey",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryByKey(HttpServletRequest request,
                                       String key) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // Unlike /query, no session user is read here, so the result depends only on key; the
            // request parameter is not used.
            HashMap<String, Object> map = nsSystemService.querySystemBaseInfoByKey(key);
            responseDataBase.put("data", map);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("查询系统相关信息以及菜单")
    @RequestMapping(value = "/query",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryInfo(HttpServletRequest request,
                                      String key) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // The session user id is passed to the service together with key; this is the only
            // difference from /queryBaseByKey.
            String userId = SessionUtils.getUserId(request);
            HashMap<String, Object> map = nsSystemService.querySystemInfoByUser(userId, key);
            responseDataBase.put("data", map);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("查询用户授权的应用列表")
    @RequestMapping(value = "/queryListByUser",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryListByUser(HttpServletRequest request,
                                            String userId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            String currentUserId = SessionUtils.getUserId(request);
            // An omitted or empty userId means the caller's own list. A userId equal to the
            // caller's own id skips the role check below.
            if (StringUtils.isEmpty(userId)) {
                userId = currentUserId;
            } else if (!userId.equals(currentUserId)) {
                //只有管理员（用户类别 1、2）可查询其他用户的应用列表
                SysUser current = currentUserId == null ? null : sysUserService.getById(currentUserId);
                // The request is refused when there is no session user, when the user is not
                // found, or when the catalog is null. Otherwise the catalog must equal the
                // superAdmin or the bizAdmin value. For example, a caller whose catalog is the
                // bizAdmin value may ask for any userId, and any other caller gets the error
                // reply.
                if (current == null || current.getCatalog() == null || (current.getCatalog() != RoleLevel.superAdmin.getValue()
                        && current.getCatalog() != RoleLevel.bizAdmin.getValue())) {
                    return ResponseDataBase.error("无权查询其他用户的应用列表");
                }
            }
            // By this point, userId is either the caller's own id or an id that an admin asked
            // for.
            List<SysNsSystem> systemList = nsSystemService.querySystemListByUser(userId);
            responseDataBase.put("data", systemList);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("查询列表")
    @RequestMapping(value = "/queryList",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryList() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysNsSystem> sysNSystems = nsSystemService.queryList();
            responseDataBase.put("data", sysNSystems);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("状态启用")
    @OpLog(name = "修改系统状态", opType = OpLog.OpType.update)
    @RequestMapping(value = "/stateUp",
            method = RequestMethod.POST,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase stateUp(String id, Integer state) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            // state is bound as an Integer, so a request without it passes null to the service
            // unchanged.
            nsSystemService.stateUp(id, state);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("查询所有信息")
    @RequestMapping(value = "/queryAll",
            method = RequestMethod.GET,
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase queryAll() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysNsSystem> sysNSystems = nsSystemService.queryAll();
            responseDataBase.put("data", sysNSystems);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Accepts GET as well as POST, binding the SysGroup fields from request parameters; whether
     * this inserts or updates is left to the service.
     */
    @ApiOperation(value = "新增或修改系统分组")
    @OpLog(name = "新增或修改系统分组", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveGroup",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase saveGroup(SysGroup group) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            nsSystemService.saveGroup(group);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    @ApiOperation("查询系统分组")
    @RequestMapping(value = "/systemGroups",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase querySystemGroups() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            List<SysGroup> groups = nsSystemService.querySystemGroups();
            responseDataBase.put("data", groups);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }

    /**
     * Also reachable by GET. A missing groupId arrives as null and is passed to the service
     * without a check.
     */
    @ApiOperation("删除应用组")
    @OpLog(name = "删除应用组", opType = OpLog.OpType.del)
    @RequestMapping(value = "/deleteGroup",
            method = {RequestMethod.GET, RequestMethod.POST},
            produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    public ResponseDataBase deleteGroup(String groupId) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        try {
            nsSystemService.deleteGroup(groupId);
            return responseDataBase;
        } catch (Exception e) {
            return ResponseDataBase.error(e.getMessage());
        }
    }
}
