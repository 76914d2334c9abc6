/*
 * Exposes administration of systems, their groups and related lookups under /system, delegating
 * almost all work to INsSystemService. IOauth2Service resolves the calling user from the
 * HttpServletRequest for the endpoints whose results depend on the caller, and PasswordUtil
 * supplies the encryption methods. Most handlers only wrap a service result under "data". Three do
 * more: deleteInfo chooses between a single id and an ids parameter, queryListByUser allows only
 * the two admin catalogs to ask for another user's list, and queryList picks one of three service
 * queries by which filters are present.
 */
package com.garralin.design.api.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.design.base.base.dto.ResponseDataBase;
import com.garralin.design.biz.annotation.OpLog;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.entity.SysGroup;
import com.garralin.design.biz.entity.SysNsSystem;
import com.garralin.design.biz.service.oauth2.IOauth2Service;
import com.garralin.design.biz.service.sys.INsSystemService;
import com.garralin.design.biz.util.PasswordUtil;
import com.garralin.sso.client.rpc.SsoUser;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = {"系统管理"})
@RestController
@RequestMapping("/system")
public class NsSystemContorller {

    @Autowired
    private INsSystemService nsSystemService;
    // Supplies the current user's id and SSO user, both taken from the incoming request.
    @Autowired
    private IOauth2Service auth2Service;
    @Autowired
    private PasswordUtil passwordUtil;

    // The entity is bound from request parameters, and both the logo and the background upload are
    // optional. When a part is not sent, the service receives null for it.
    @ApiOperation(value = "新增或修改系统信息")
    @OpLog(name = "新增或修改系统信息", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveOrUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveOrUp(SysNsSystem sysNsSystem,
                                     @RequestParam(value = "logofile", required = false) MultipartFile logofile,
                                     @RequestParam(value = "bgfile", required = false) MultipartFile bgfile) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        nsSystemService.saveOrUp(sysNsSystem, logofile, bgfile);

        return responseDataBase;
    }

    @ApiOperation(value = "删除")
    @OpLog(name = "删除系统信息", opType = OpLog.OpType.del)
    @RequestMapping(value = "/delete", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteInfo(@RequestParam(value = "id", required = false) String id,
                                       @RequestParam(value = "ids", required = false) String ids) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        // StrUtil.isBlank treats null, empty and whitespace-only as blank, so ids wins whenever it
        // has content. For example, id="a" with ids="b" deletes by "b", while id="a" with ids=""
        // deletes by "a". When both are missing, null is passed on.
        String validIds = StrUtil.isBlank(ids) ? id : ids;
        nsSystemService.deleteSystems(validIds);

        return responseDataBase;
    }

    @ApiOperation(value = "查询系统相关信息以及菜单")
    @RequestMapping(value = "/queryBaseByKey", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryByKey(HttpServletRequest request, String key) {
        // Looks up by key alone without resolving a user, so unlike queryInfo the result does not
        // depend on the caller.
        ResponseDataBase responseDataBase = new ResponseDataBase();
        HashMap<String, Object> map = nsSystemService.querySystemBaseInfoByKey(key);
        responseDataBase.put("data", map);

        return responseDataBase;
    }

    @ApiOperation(value = "查询系统相关信息以及菜单")
    @RequestMapping(value = {"/query", "/queryInfoByKey"}, method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryInfo(HttpServletRequest request, String key) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The caller's identity is resolved first, so the same key can yield different maps for
        // different users. This handler serves both /query and /queryInfoByKey.
        String userId = auth2Service.queryCurrentUserId(request);
        HashMap<String, Object> map = nsSystemService.querySystemInfoByUser(userId, key);

        responseDataBase.put("data", map);

        return responseDataBase;
    }

    @ApiOperation(value = "查询用户授权的应用列表")
    @RequestMapping(value = "/queryListByUser", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryListByUser(HttpServletRequest request, String userId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        SsoUser current = auth2Service.queryCurrentSsoUser(request);
        // An empty or null userId means "my own list". It becomes the current user's id, or stays
        // null when the request has no SSO user.
        if (StringUtils.isEmpty(userId)) {
            userId = current == null ? null : current.getId();
        } else if (current == null || !userId.equals(current.getId())) {
            //只有管理员（用户类别 1、2）可查询其他用户的应用列表
            Integer catalog = current == null ? null : current.getUserCatalog();
            // This check is reached only when a userId was given and it differs from the caller's
            // id, or when there is no caller at all. For example, a caller with id "u1" asking for
            // "u1" skips the check, but asking for "u2" needs an admin catalog. A missing catalog
            // also fails the check.
            if (catalog == null || (catalog != RoleLevel.superAdmin.getValue() && catalog != RoleLevel.bizAdmin.getValue())) {
                throw new RuntimeException("无权查询其他用户的应用列表");
            }
        }
        // userId can still be null here, when it was not supplied and no SSO user was found.
        List<SysNsSystem> systemList = nsSystemService.querySystemListByUser(userId);
        responseDataBase.put("data", systemList);
        return responseDataBase;
    }

    @ApiOperation(value = "查询列表")
    @RequestMapping(value = "/queryList", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryList(@RequestParam(value = "roleId", required = false, defaultValue = "") String roleId,
                                      @RequestParam(value = "permissonId", required = false, defaultValue = "") String permissonId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        List<SysNsSystem> sysNSystems = null;

        // Both parameters default to "", so neither is ever null. The list of all systems is used
        // only when both are blank.
        if (StrUtil.isBlank(roleId) && StrUtil.isBlank(permissonId)) {
            sysNSystems = nsSystemService.queryList();
        }

        if (StrUtil.isNotBlank(roleId)) {
            sysNSystems = nsSystemService.queryListNotInRole(roleId);
        }

        // This branch is checked last, so when both filters are set its result replaces the
        // role-based one. For example, roleId="r" with permissonId="p" runs both queries but
        // returns queryListNotInPermission("p").
        if (StrUtil.isNotBlank(permissonId)) {
            sysNSystems = nsSystemService.queryListNotInPermission(permissonId);
        }
        responseDataBase.put("data", sysNSystems);

        return responseDataBase;
    }

    @ApiOperation(value = "查询列表")
    @RequestMapping(value = "/queryListNotInPermission", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryListNotInPermission(@RequestParam(value = "permissonId", required = true) String permissonId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();

        // Because permissonId is required, Spring rejects a request that omits it before this
        // method runs.
        List<SysNsSystem> sysNSystems = nsSystemService.queryListNotInPermission(permissonId);
        responseDataBase.put("data", sysNSystems);

        return responseDataBase;
    }

    @ApiOperation(value = "查询系统列表")
    @RequestMapping(value = "/queryListNotInRole", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryListNotInRole(@RequestParam(value = "roleId", required = true) String roleId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // roleId is required, so a request without it never reaches the service.
        List<SysNsSystem> sysNSystems = nsSystemService.queryListNotInRole(roleId);
        responseDataBase.put("data", sysNSystems);

        return responseDataBase;
    }

    @ApiOperation(value = "状态启用")
    @OpLog(name = "修改系统状态", opType = OpLog.OpType.update)
    @RequestMapping(value = "/stateUp", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase stateUp(String id, Integer state) {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // Both id and state go through unvalidated, and state may be null.
        nsSystemService.stateUp(id, state);

        return responseDataBase;
    }

    @ApiOperation(value = "查询所有信息")
    @RequestMapping(value = "/queryAll", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryAll() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        List<SysNsSystem> sysNSystems = nsSystemService.queryAll();
        responseDataBase.put("data", sysNSystems);
        return responseDataBase;
    }

    @ApiOperation(value = "新增或修改系统分组")
    @OpLog(name = "新增或修改系统分组", opType = OpLog.OpType.update)
    @RequestMapping(value = "/saveGroup", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase saveGroup(SysGroup group) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        nsSystemService.saveGroup(group);
        return responseDataBase;
    }

    @ApiOperation(value = "查询系统分组")
    @RequestMapping(value = "/systemGroups", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase querySystemGroups(HttpServletRequest request) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The groups returned depend on the resolved current user.
        String userId = auth2Service.queryCurrentUserId(request);
        List<SysGroup> groups = nsSystemService.querySystemGroups(userId);
        responseDataBase.put("data", groups);
        return responseDataBase;
    }

    @ApiOperation(value = "删除应用组")
    @OpLog(name = "删除应用组", opType = OpLog.OpType.del)
    @RequestMapping(value = "/deleteGroup", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public ResponseDataBase deleteGroup(String groupId) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // groupId is not required, so it may be passed as null.
        nsSystemService.deleteGroup(groupId);
        return responseDataBase;
    }

    @ApiOperation(value = "查询用户体系")
    @RequestMapping(value = "/userSys", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryUserSys() throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The service result is wrapped directly without a local variable, and it is returned as
        // is under "data".
        responseDataBase.put("data", nsSystemService.getUserSys());
        return responseDataBase;
    }

    @ApiOperation(value = "查询加密方式")
    @RequestMapping(value = "/encryption", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResponseDataBase queryEncryption() {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        // The encryption method comes from PasswordUtil rather than from the system service.
        responseDataBase.put("data", passwordUtil.getEncryptMethod());
        return responseDataBase;
    }

}
