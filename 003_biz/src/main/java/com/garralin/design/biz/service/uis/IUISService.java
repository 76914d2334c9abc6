/*
 * Declares the user, organization, role and permission lookups. Most take a map of string
 * parameters or one filter string and return lists of DTOs or entities. The only call that changes
 * data is modifyUserInfo, and queryRoleUsers is keyed by a single role id.
 */
package com.garralin.design.biz.service.uis;

import com.garralin.design.biz.dto.uis.SimpleUserDTO;
import com.garralin.design.biz.entity.SysOrganization;
import com.garralin.design.biz.entity.SysPermission;
import com.garralin.design.biz.entity.SysRole;
import com.garralin.design.biz.entity.SysUser;

import java.util.List;
import java.util.Map;

public interface IUISService {
    List<SimpleUserDTO> getUserInfo(Map<String,String> params);

    void modifyUserInfo(Map<String,String> params);

    List<SimpleUserDTO> getUserList(String filterParam);

    List<SysOrganization> getOrgTree(Map<String,String> params);

    List<SysOrganization> getOrgInfo(Map<String,String> params);

    List<SysRole> queryRoleTree(String filterParam);

    List<SysPermission> queryRolePermissions(Map<String,String> params);

    List<SysRole> queryRoleList(String filterParam);

    List<SysUser> queryRoleUsers(String roleId);
}
