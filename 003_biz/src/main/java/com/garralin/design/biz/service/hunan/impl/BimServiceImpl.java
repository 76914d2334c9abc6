/*
 * Applies account and organization pushes from an identity platform to local users and
 * organizations. Each method reads loosely named fields through value, checks the required ones,
 * and writes through the user, organization and BIM record services. Every public method answers
 * with a JSON string built by result. The four save and delete methods also catch every exception
 * and answer through error, with resultCode "500" and the exception message. User saves
 * additionally reset the user's organization and region links; organization saves write a BimOrg
 * record before creating or renaming the local organization.
 */
package com.garralin.design.biz.service.hunan.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.design.biz.constatn.RoleLevel;
import com.garralin.design.biz.entity.BimOrg;
import com.garralin.design.biz.entity.BimUser;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysUser;
import com.garralin.design.biz.service.ISysUserOrganizationService;
import com.garralin.design.biz.service.dev.IOrganizationService;
import com.garralin.design.biz.service.dev.impl.LocalLoginServiceImpl;
import com.garralin.design.biz.service.hunan.BimOrgService;
import com.garralin.design.biz.service.hunan.BimService;
import com.garralin.design.biz.service.hunan.BimUserService;
import com.garralin.design.biz.service.sys.ISysUserRegionService;
import com.garralin.design.biz.service.sys.ISysUserService;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * BIM协同：统一身份平台推送的账号和组织机构写入本地用户和机构。
 * 账号和机构以平台的 userid、orgid 作为本地id，创建后返回的 uid 即该id（修改、删除时以 bimUid 传回）。
 * 返回 {bimRequestId, uid, resultCode("0" 成功), message}。
 */
@Service
public class BimServiceImpl implements BimService {

    private static final Logger log = LoggerFactory.getLogger(BimServiceImpl.class);

    /**
     * These are the field names advertised by queryUserOrgSchema; saveUser and saveOrg also accept
     * some alternate spellings of them.
     */
    private static final String[] USER_FIELDS = {"userid", "usercode", "orgid", "username", "alisname", "tel", "email", "sex", "xzqdm"};
    private static final String[] ORG_FIELDS = {"orgid", "orgcode", "parentId", "orgname", "level"};

    @Autowired
    private ISysUserService sysUserService;
    @Autowired
    private ISysUserOrganizationService sysUserOrganizationService;
    @Autowired
    private ISysUserRegionService sysUserRegionService;
    @Autowired
    private IOrganizationService organizationService;
    @Autowired
    private BimUserService bimUserService;
    @Autowired
    private BimOrgService bimOrgService;

    /**
     * Both object types are described as single-valued String attributes, with only the id and
     * name fields marked required; no uid is added because result receives null.
     */
    @Override
    public String queryUserOrgSchema(JSONObject param) {
        JSONObject result = result(param, null);
        result.put("account", schema(USER_FIELDS, "userid", "username"));
        result.put("organization", schema(ORG_FIELDS, "orgid", "orgname"));
        return result.toJSONString();
    }

    @Override
    public String saveUser(JSONObject param) {
        try {
            // userid takes precedence over userId and bimUid, so a create push and a later update
            // carrying only bimUid resolve to the same local id.
            String id = value(param, "userid", "userId", "bimUid");
            String username = value(param, "username");
            if (StrUtil.isBlank(id) || StrUtil.isBlank(username)) {
                throw new Exception("userid和username不能为空");
            }
            SysUser user = sysUserService.getById(id);
            // An existing user keeps its status, catalog and source; only a new user gets status
            // 1, the commonUser catalog and source "bim".
            boolean isAdd = user == null;
            if (isAdd) {
                user = new SysUser();
                user.setId(id);
                user.setStatus((short) 1);
                user.setCatalog(RoleLevel.commonUser.getValue());
                user.setSource("bim");
            }
            user.setName(username);
            // The account falls back to username when no user code is pushed, and the alias falls
            // back the same way.
            user.setAccout(StrUtil.blankToDefault(value(param, "usercode", "userCode"), username));
            user.setAname(StrUtil.blankToDefault(value(param, "alisname"), username));
            // tel and email are overwritten on every push, so a field missing from an update
            // clears the stored value.
            user.setTel(value(param, "tel"));
            user.setEmail(value(param, "email"));
            String sex = value(param, "sex");
            // A non-numeric sex value throws NumberFormatException before anything is saved, so
            // the whole push is answered with resultCode 500.
            user.setSex(StrUtil.isBlank(sex) ? null : Integer.valueOf(sex));
            sysUserService.saveOrUpdate(user);
            // The initial password is set only after the user row exists, and only on creation, so
            // updates never reset a password.
            if (isAdd) {
                sysUserService.changeUserPassword(id, LocalLoginServiceImpl.INIT_PASSWORD);
            }
            String orgId = value(param, "orgid", "orgId");
            // A missing orgid leaves the user's current organization links untouched; a present
            // one replaces all of them with that single organization. The region code below is
            // handled the same way.
            if (StrUtil.isNotBlank(orgId)) {
                sysUserOrganizationService.updateUserOrg(id, Collections.singletonList(orgId));
            }
            String regionCode = value(param, "xzqdm");
            if (StrUtil.isNotBlank(regionCode)) {
                sysUserRegionService.updateUserRegions(id, Collections.singletonList(regionCode));
            }
            // BimUser keeps only the id and name of what the platform pushed.
            BimUser bimUser = new BimUser();
            bimUser.setId(id);
            bimUser.setName(username);
            bimUserService.saveBimUser(bimUser);
            return result(param, id).toJSONString();
        } catch (Exception e) {
            return error(param, e);
        }
    }

    @Override
    public String deleteUser(JSONObject param) {
        try {
            // bimUid is checked first here, the reverse of saveUser's order.
            String id = value(param, "bimUid", "userid", "userId");
            if (StrUtil.isBlank(id)) {
                throw new Exception("bimUid不能为空");
            }
            sysUserService.deleteOne(id);
            bimUserService.removeById(id);
            return result(param, id).toJSONString();
        } catch (Exception e) {
            return error(param, e);
        }
    }

    @Override
    public String saveOrg(JSONObject param) {
        try {
            String id = value(param, "bimOrgId", "orgid", "orgId");
            String name = value(param, "orgname", "orgName");
            if (StrUtil.isBlank(id) || StrUtil.isBlank(name)) {
                throw new Exception("orgid和orgname不能为空");
            }
            // A missing parent becomes "0", and that id is then looked up as the parent
            // organization below.
            String pid = StrUtil.blankToDefault(value(param, "parentId", "parentid"), "0");
            BimOrg bimOrg = new BimOrg();
            bimOrg.setId(id);
            bimOrg.setName(name);
            bimOrg.setPid(pid);
            // The BimOrg record is written before the local organization, so it remains even if
            // the organization save afterwards throws.
            bimOrgService.saveBimOrg(bimOrg);

            SysOrganization org = organizationService.getById(id);
            // For an existing organization only the names change; pid, level, parents and full
            // name stay as they were even if the push names a different parent.
            if (org != null) {
                org.setName(name);
                org.setAname(name);
                organizationService.saveOrUp(org);
            } else {
                //新机构的层级、上级路径和全称按上级机构计算
                SysOrganization pOrg = organizationService.getById(pid);
                org = new SysOrganization();
                org.setId(id);
                org.setName(name);
                org.setAname(name);
                org.setPid(pid);
                org.setOrder(bimOrg.getOrder());
                org.setSource("bim");
                // Example: a parent at level 2 with parents "a" and id "b" gives level 3 and
                // parents "a/b". A parent with blank parents gives just its id. When no parent is
                // found, the result is level 1, empty parents and the bare name as full name.
                org.setLevel(pOrg == null ? 1 : pOrg.getLevel() + 1);
                org.setParents(pOrg == null ? "" : (StrUtil.isBlank(pOrg.getParents()) ? pOrg.getId() : pOrg.getParents() + "/" + pOrg.getId()));
                org.setAllname(pOrg == null ? name : pOrg.getAllname() + "/" + name);
                organizationService.save(org);
            }
            return result(param, id).toJSONString();
        } catch (Exception e) {
            return error(param, e);
        }
    }

    @Override
    public String deleteOrg(JSONObject param) {
        try {
            String id = value(param, "bimOrgId", "orgid", "orgId");
            if (StrUtil.isBlank(id)) {
                throw new Exception("orgid不能为空");
            }
            // The local organization is removed before the BimOrg record.
            organizationService.batchDelete(id);
            bimOrgService.removeById(id);
            return result(param, id).toJSONString();
        } catch (Exception e) {
            return error(param, e);
        }
    }

    private JSONArray schema(String[] fields, String... requiredFields) {
        JSONArray array = new JSONArray();
        for (String field : fields) {
            JSONObject item = new JSONObject();
            item.put("name", field);
            item.put("type", "String");
            // An item is required only when its field equals one of requiredFields.
            item.put("required", StrUtil.equalsAny(field, requiredFields));
            item.put("multivalued", false);
            array.add(item);
        }
        return array;
    }

    private JSONObject result(JSONObject param, String uid) {
        JSONObject result = new JSONObject();
        // bimRequestId is echoed unchanged so each response carries its request's id; it is null
        // when the parameter or the field is absent.
        result.put("bimRequestId", param == null ? null : param.getString("bimRequestId"));
        if (uid != null) {
            result.put("uid", uid);
        }
        result.put("resultCode", "0");
        result.put("message", "success");
        return result;
    }

    /**
     * Builds on result so the reply still carries bimRequestId, then overwrites the success code
     * and message.
     */
    private String error(JSONObject param, Exception e) {
        log.error("BIM同步失败", e);
        JSONObject result = result(param, null);
        result.put("resultCode", "500");
        result.put("message", e.getMessage());
        return result.toJSONString();
    }

    /**
     * 取第一个非空的字段值（平台推送的字段名大小写不统一）
     */
    private String value(JSONObject param, String... names) {
        // Blank values are skipped so the next alias is tried; the value found is returned
        // trimmed, and null means no alias had one.
        if (param == null) {
            return null;
        }
        for (String name : names) {
            String value = param.getString(name);
            if (StrUtil.isNotBlank(value)) {
                return value.trim();
            }
        }
        return null;
    }
}
